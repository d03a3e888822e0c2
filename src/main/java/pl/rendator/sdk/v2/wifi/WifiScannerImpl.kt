/*
 * Reads the Wi-Fi scan results the system already holds and turns each new access-point entry into
 * a WifiScanResult. Each entry gets wall-clock times, parsed security tags and the location from
 * signalStore, and the connected network's entry also gets its connection details.
 * startContinuousScan and startSingleScan launch coroutines on scanScope that call scanIteration.
 * Non-empty lists go to the StateFlow and LiveData, a Success outcome is emitted and the results
 * are saved to the repository, while exceptions become an Error outcome. currentScan is shared
 * across iterations and drops entries whose timestamp has not changed; it is cleared by
 * clearResults, after a single scan that yields results, and when the loop ends.
 */
package pl.rendator.sdk.v2.wifi

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.SystemClock
import android.text.format.Formatter
import androidx.core.app.ActivityCompat
import androidx.lifecycle.MutableLiveData
import com.google.gson.GsonBuilder
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pl.rendator.rfcore.database.room.WifiScannerMeasurementRepository
import pl.rendator.rfcore.signal.SignalStore
import storage.CellFileExporter
import logging.Logger2

/**
 * The injector hands out one shared instance, so currentScan, loopScanJob and the flows are shared
 * by every caller.
 */
@Singleton
class WifiScannerImpl @Inject constructor(
    private val context: Context,
    internal val signalStore: SignalStore,
    private val repository: WifiScannerMeasurementRepository,
    private val exporter: CellFileExporter
) : WifiScanner {

    companion object {
        private const val TAG = "WifiScanner"
        /**
         * Applied after each iteration's work, so the real period is five seconds plus the time
         * the iteration takes.
         */
        private const val SCAN_ITERATION_TIME_MS: Long = 5_000 // 5 seconds per Wi-Fi scan cycle
        /**
         * Captures the text inside each bracket pair, e.g. "[WPA2-PSK-CCMP][ESS]" yields
         * "WPA2-PSK-CCMP" and "ESS".
         */
        val securityCapabilitiesRegex = Regex("\\[([^\\]]+)\\]")
    }
    /**
     * Maps BSSID to the last raw ScanResult seen. It is synchronized because IO coroutines write
     * it while clearResults may run on the caller's thread.
     */
    var currentScan: MutableMap<String, ScanResult> = Collections.synchronizedMap(mutableMapOf())

    /**
     * Tracks only the continuous loop, so single scans are never cancelled by stopContinuousScan.
     */
    private var loopScanJob: Job? = null
    /**
     * SupervisorJob keeps a failed child from cancelling the scope, so later starts can still
     * launch.
     */
    private var scanScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    override val mostRecentScanResultFlow =
        MutableStateFlow<List<WifiScanResult>>(emptyList())

    // LiveData for external observation
    override val mostRecentScanResultLiveData =
        MutableLiveData<List<WifiScanResult>>(emptyList())

    /**
     * Has no replay or buffer, so emit waits for current collectors, and an outcome emitted with
     * no collectors is dropped.
     */
    override val mostRecentScanOutcomeFlow = MutableSharedFlow<WifiScan>()


    /**
     * Pipes the command into a su shell's stdin and blocks until the shell exits. Failures are
     * only printed, so the caller never learns whether the command ran.
     */
    private fun execCommand(command: String) {
        try {
            // Attempt to get root shell
            val suProcess = Runtime.getRuntime().exec("su")
            val os = DataOutputStream(suProcess.outputStream)
            os.writeBytes(command + "\n")

            // Without this the shell would wait for more input and waitFor would not return.
            os.writeBytes("exit\n") // Exit the shell

            os.flush()
            try {
                suProcess.waitFor() // Wait for the command to finish
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            // This often means root is not available or 'su' binary is not found
        }
    }

    private fun formatScanTimestamp(scanResultTimestampMicros: Long): String {
        // Now minus uptime gives the boot moment in wall-clock milliseconds. For example, now
        // 1,000,000 ms, uptime 400,000 ms and a scan at 300,000,000 µs give 600,000 + 300,000 =
        // 900,000 ms.
        val timestampMillis =
            System.currentTimeMillis() - SystemClock.elapsedRealtime() + (scanResultTimestampMicros / 1000)
        // A new formatter per call avoids sharing one SimpleDateFormat across IO threads. It uses
        // the default time zone and locale.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return sdf.format(Date(timestampMillis))
    }

    private fun getWifiStandardString(standard: Int): String {
        return when (standard) {
            ScanResult.WIFI_STANDARD_LEGACY -> "Legacy (802.11a/b/g)"
            ScanResult.WIFI_STANDARD_11N -> "802.11n" // Wi-Fi 4
            ScanResult.WIFI_STANDARD_11AC -> "802.11ac (Wi-Fi 5)"
            ScanResult.WIFI_STANDARD_11AX -> "802.11ax (Wi-Fi 6)" // Wi-Fi 6
            ScanResult.WIFI_STANDARD_11AD -> "802.11ad"
            ScanResult.WIFI_STANDARD_11BE -> "802.11be (Wi-Fi 7)" // Wi-Fi 7
            else -> "Unknown ($standard)"
        }
    }

    private fun isRootAvailable(): Boolean {
        // Throws NullPointerException when PATH is unset; dropLastWhile removes empty pieces left
        // by a trailing colon.
        val paths = System.getenv("PATH")!!.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (path in paths) {
            // Only checks that the file exists, not whether it runs or grants root.
            if (File(path, "su").exists()) {
                return true
            }
        }
        return false
    }

    private fun parseSecurityCapabilities(capabilities: String): List<String> {
        // A capabilities string without brackets gives an empty list.
        return securityCapabilitiesRegex.findAll(capabilities)
            .map { it.groupValues[1] }
            .toList()
    }

    /**
     * Throws when Wi-Fi is off, when the location permission is missing or when the system list is
     * empty. It returns only the entries that changed since the previous call, which can be an
     * empty list.
     */
    @Throws(WifiNotEnabledException::class, WifiScannerException::class)
    private fun scanIteration(context: Context, scanParams: WifiScanParameters? = null): List<WifiScanResult> {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

        if (wifiManager.isWifiEnabled) {
            // Wi-Fi is enabled, proceed with scanning
        } else {
            Logger2.error(TAG, "Wi-Fi is disabled.")
            throw WifiNotEnabledException()
        }

        // Kept so that the entry whose BSSID matches the connected network can be enriched below.
        val wifiInfo = wifiManager.connectionInfo
        if (wifiInfo != null) {
            Logger2.debug(TAG, "Connected to ${wifiInfo.ssid} Wi-Fi network")
        } else {
            Logger2.debug(TAG, "Not connected to any Wi-Fi network or error retrieving info.")
        }

        try {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Logger2.warn(TAG, "ACCESS_FINE_LOCATION permission not granted for scan results.")
                throw WifiScannerException("ACCESS_FINE_LOCATION permission not granted for scan results.")
            }

            val scanResults = wifiManager.scanResults
            if (!scanResults.isNullOrEmpty()) {
                val activeScanResults : MutableList<WifiScanResult> = mutableListOf()
                scanResults.forEach {
                    // The same BSSID with the same timestamp means the system list has not been
                    // refreshed since the last iteration, so the entry is left out.
                    val prev = currentScan[it.BSSID]
                    if (prev != null && prev.timestamp == it.timestamp) {
                        Logger2.debug(TAG, "skipping duplicate scan result")
                    } else {
                        val capabilities = it.capabilities
                        val parsedCapabilities = parseSecurityCapabilities(capabilities)

                        // Latitude and longitude are null while signalStore holds no location.
                        val barGraphScanResult = WifiScanResult(
                            ssid = it.SSID!!,
                            bssid = it.BSSID!!,
                            capabilities = parsedCapabilities,
                            channelWidth = it.channelWidth,
                            centerFreq0 = it.centerFreq0,
                            centerFreq1 = it.centerFreq1,
                            signalStrength = it.level,
                            securityTypes = it.securityTypes.toList()
                                .map { WifiSecurityType.fromWifiInfoSecurityType(it) },
                            frequency = it.frequency,
                            timestamp = convertToUnixTimestampMillis(it.timestamp),
                            timestampText = formatScanTimestamp(it.timestamp),
                            wifiStandard = it.wifiStandard,
                            wifiStandardText = getWifiStandardString(it.wifiStandard),
                            latitude = this.signalStore.LOCATION.value.value?.latitude,
                            longitude = this.signalStore.LOCATION.value.value?.longitude,
                            project = scanParams?.project,
                            tags = scanParams?.tags,
                            location = scanParams?.location
                        )

                        // Only the entry whose BSSID matches the connected network gets the IP
                        // address, link speed and network id; all others stay as built.
                        val activeScanResult = if (wifiInfo != null && it.BSSID == wifiInfo.bssid) {
                            // only current (active) Wi-Fi will have tx rate
                            barGraphScanResult.copy(
                                ipAddress = Formatter.formatIpAddress(wifiInfo.ipAddress),
                                linkSpeed = wifiInfo.linkSpeed,
                                networkId = wifiInfo.networkId,
                            )
                        } else {
                            barGraphScanResult
                        }
                        activeScanResults.add(activeScanResult)
                    }
                }
                // Runs after the first pass, so the comparison above always sees the previous
                // iteration's values. Skipped entries are stored again too, while empty or null
                // BSSIDs are never stored.
                scanResults.forEach {
                    val bssid = it.BSSID
                    if (!bssid.isNullOrEmpty()) {
                        currentScan[bssid] = it
                    }
                }
                return activeScanResults
            } else {
                Logger2.debug(TAG, "No scan results available. A scan might be needed or permissions/location might be off.")
                // In the continuous loop this exception ends the loop with an Error outcome.
                throw WifiScannerException("No scan results available.")
            }
        } catch (e: SecurityException) {
            // A SecurityException is only logged, and the method then returns an empty list.
            Logger2.error(TAG, "SecurityException while getting scan results: ${e.message}")
        }
        return emptyList()
    }

    /**
     * Clearing the map as well makes the next iteration report every access point again.
     */
    override fun clearResults() {
        this.mostRecentScanResultFlow.value = emptyList()
        this.mostRecentScanResultLiveData.postValue(emptyList())
        this.currentScan.clear()
    }

    /**
     * Uses the same boot-offset arithmetic as formatScanTimestamp, giving epoch milliseconds.
     */
    fun convertToUnixTimestampMillis(timestampSinceBootMicros: Long): Long {
        return System.currentTimeMillis() - SystemClock.elapsedRealtime() + (timestampSinceBootMicros / 1000)
    }

    /**
     * Runs asynchronously and replaces both outputs with stored measurements without emitting an
     * outcome.
     */
    override fun loadResults() {
        scanScope.launch {
            val results = repository.loadMeasurements().map { it.toScanResult() }
            this@WifiScannerImpl.mostRecentScanResultFlow.value =
                results // Update the StateFlow
            this@WifiScannerImpl.mostRecentScanResultLiveData.postValue(results)
        }
    }

    /**
     * Does nothing when no su binary is found on PATH.
     */
    override  fun setWifiIfRooted(enable: Boolean) {
        if (isRootAvailable()) {
            execCommand( if (enable) "svc wifi enable" else "svc wifi disable")
        }
    }

    override fun startContinuousScan(params: WifiScanParameters) {
        // The previous loop is cancelled before the new one starts, so one loop runs at a time.
        loopScanJob?.cancel() // Cancel any previous loop

        loopScanJob = scanScope.launch {
            try {
                // Registration runs on the main thread. An IllegalArgumentException is only
                // logged, so the loop still starts.
                withContext(Dispatchers.Main) {
                    try {
                        this@WifiScannerImpl.signalStore.registerSignal(
                            this@WifiScannerImpl.signalStore.WIFI_SCANNER_MEASUREMENTS,
                            this@WifiScannerImpl.mostRecentScanResultLiveData
                        )
                    } catch (e: IllegalArgumentException) {
                        Logger2.error(TAG, "Error registering signal - likely already registered", e)
                    }
                }
                // Runs until cancelled or until scanIteration throws; any exception ends the loop
                // with one Error outcome.
                while (true) {
                    val results = scanIteration(context, params)
                    // An empty iteration leaves the previously published results in place.
                    if (results.isNotEmpty()) {
                        this@WifiScannerImpl.mostRecentScanResultFlow.value =
                            results // Update the StateFlow
                        this@WifiScannerImpl.mostRecentScanResultLiveData.postValue(results)
                        mostRecentScanOutcomeFlow.emit(WifiScan.Success(results))
                        repository.saveScanResults(results)
                    }
                    // Also the point where cancellation takes effect between iterations.
                    delay(SCAN_ITERATION_TIME_MS)
                }
            } catch (e: CancellationException) {
                // A stop or a new start is no error.
                throw e
            } catch (e: Exception) {
                mostRecentScanOutcomeFlow.emit(WifiScan.Error(e))
            } finally {
                // Runs on stop, restart and error alike, so every loop ends with an export and a
                // fresh duplicate map.
                exporter.export()
                currentScan.clear()
            }
        }
    }

    /**
     * Not tracked in loopScanJob. Export and clearing happen only when the scan returned results.
     */
    override fun startSingleScan(params: WifiScanParameters) {
        scanScope.launch {
            try {
                val results = scanIteration(context, params)
                if (results.isNotEmpty()) {
                    this@WifiScannerImpl.mostRecentScanResultFlow.value =
                        results // Update the StateFlow
                    this@WifiScannerImpl.mostRecentScanResultLiveData.postValue(results)
                    mostRecentScanOutcomeFlow.emit(WifiScan.Success(results))
                    repository.saveScanResults(results)

                    exporter.export()
                    currentScan.clear()
                }

            } catch (e: Exception) {
                // if it was in true cancellation scenario, we would need to rethrow the CancellationException
                // however, we actually catching any exception that needs to be propagated to state to indicate
                // an error occurred
                mostRecentScanOutcomeFlow.emit(WifiScan.Error(e))
            }
        }
    }

    override fun stopContinuousScan() {
        // Cancellation lands in the loop's finally block, which exports and clears currentScan.
        loopScanJob?.cancel()
    }

    /**
     * A member extension, callable only with this instance in scope. serializeNulls keeps null
     * fields such as latitude in the JSON.
     */
    fun List<WifiScanResult>.toJsonPrettyWithGson(): String {
        val builder = GsonBuilder().setPrettyPrinting()
            .serializeNulls() // To include nulls if you want them in the JSON
            .create()

        return builder.toJson(this)
    }
}
