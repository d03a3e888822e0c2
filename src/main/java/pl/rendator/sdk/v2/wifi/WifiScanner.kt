package pl.rendator.sdk.v2.wifi

import androidx.lifecycle.LiveData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Results reach callers three ways: loadResults, the LiveData and the Flow. Only the outcome flow
 * can report an Error, since the result streams carry plain lists; its element type is nullable,
 * so collectors must handle null. Both start calls default their parameters to null.
 */
interface WifiScanner {

    /**
     * Checks list of available Wi-Fi networks just <i>one single time</i>. To get the result,
     * either call [loadResults] or observe a
     * [most recent scan results flow][mostRecentScanResultFlow].
     *
     * @param [params] [WifiScanParameters]
     */
    fun startSingleScan(params: WifiScanParameters? = null)

    /**
     * Checks list of available Wi-Fi networks <i>repeatedly</i>. To get the result,
     * either call [loadResults] or observe a
     * [most recent scan results flow][mostRecentScanResultFlow].
     *
     * @param [params] [WifiScanParameters]
     */
    fun startContinuousScan(params: WifiScanParameters? = null)

    /**
     * Stops continuous scan.
     */
    fun stopContinuousScan()

    /**
     * Removes list of results retrieved via [loadResults].
     */
    fun clearResults()

    /**
     * Loads results of most recent [startSingleScan] or [startContinuousScan] call into memory.
     */
    fun loadResults()

    /**
     * Observable list of the most recent Wi-Fi scan results.
     */
    val mostRecentScanResultLiveData: LiveData<List<WifiScanResult>>

    /**
     * Observable list of the most recent Wi-Fi scan results.
     */
    val mostRecentScanResultFlow: Flow<List<WifiScanResult>>

    /**
     * Obtains status of the most recent Wi-Fi scan.
     */
    val mostRecentScanOutcomeFlow: SharedFlow<WifiScan?>

    /**
     * Enable / disable WiFi if it is supported by root.
     *
     * @param [enable] Boolean indicating if WiFi should be enabled or disabled
     */
    fun setWifiIfRooted(enable: Boolean)
}
