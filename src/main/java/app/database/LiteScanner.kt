/*
 * Drives a scanner device through suspend calls: commands go out through the commandSender
 * function, and replies are awaited on the private incomingData flow. resetRetry sends a reset,
 * then waits for a disconnect and a ready or write-failure reply. scanAction sends one scan and
 * returns the next Data reply, and scanWhileConnected repeats scans while the connected-device
 * flow holds a device. Each waiting step clears the replay cache first, so a reply left from an
 * earlier step is not taken as new. commandFactory must be set before any command is built.
 */
package app.database

import android.util.Log
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlin.time.TimeSource
import logging.Logger2
import phone.SignalStore
import modem.scancommand.CommandFactory
import modem.scancommand.LiteScannerCommand
import pl.rendator.sdk.v2.litescanner.BandScanParameters
import pl.rendator.sdk.v2.litescanner.ConnectedDevice

class LiteScanner(
    private val commandSender: suspend (LiteScannerCommand) -> Unit,
    private val signalStore: SignalStore,
) {

    /**
     * Must be assigned before resetRetry or scanAction runs, otherwise
     * UninitializedPropertyAccessException is thrown.
     */
    private lateinit var commandFactory: CommandFactory
    /**
     * Starts as an empty map; registerSignals passes this flow to the signal store under
     * LITE_SCANNER_MEASUREMENTS.
     */
    val mostRecentScanResultLiveData = MutableStateFlow<Map<BandEntity, LiteScannerResponse2.Data>>(mapOf())

    /**
     * With replay = 1, each new collector first receives the most recently emitted response.
     */
    private val incomingData = MutableSharedFlow<LiteScannerResponse2>(replay = 1)

    private fun log(message: String) {
        Log.d("LiteScanner", message)
    }

    suspend fun registerSignals() {
        coroutineScope {
            // An IllegalArgumentException is taken as an earlier registration and only logged;
            // other exceptions propagate.
            try {
                signalStore.registerSignal(
                    signalStore.LITE_SCANNER_MEASUREMENTS,
                    mostRecentScanResultLiveData
                )
            } catch (e: IllegalArgumentException) {
                Logger2.warn("LiteScanner", "Error registering signal - likely already registered", e)
            }
        }
    }

    /**
     * Completes only after the disconnect and the ready or write-failure reply have both arrived;
     * an exception from sending the reset propagates to the caller.
     */
    suspend fun resetRetry() = coroutineScope {
        resetScanner(this@LiteScanner)
        log("Reset done")
    }

    // Sends the reset command, then waits for the device to disconnect and report ready again.
    private suspend fun resetScanner(scanner: LiteScanner) = coroutineScope {
        // Read only by the last log; inWholeSeconds truncates, so a reset that lasts 2.9 seconds
        // logs 2.
        val waitFromStart = TimeSource.Monotonic.markNow()
        // A ready event replayed from an earlier reset must not end this one's wait.
        incomingData.resetReplayCache()

        // Both awaiters are started before the reset is sent, so a disconnect or ready event that
        // arrives while the command is still in flight can still match.
        val disconnectedAwaiter = async {
            awaitEvent {
                it is LiteScannerResponse2.DeviceDisconnected
            }
        }
        // The handler receives null on normal completion, or the cancellation or failure cause,
        // and that value is what gets logged.
        disconnectedAwaiter.invokeOnCompletion {
            log("Await done because: $it")
        }

        val readyResponseAwaiter = async {
            awaitEvent {
                // A WriteFailure also ends this wait, so the reset returns normally without
                // signalling the failure.
                it is LiteScannerResponse2.DeviceReady || it is LiteScannerResponse2.WriteFailure
            }
        }
        readyResponseAwaiter.invokeOnCompletion {
            log("Await done because: $it")
        }

        // Suspends until commandSender returns. If this step throws, whether from reset() or from
        // the sender, coroutineScope cancels both awaiters and rethrows.
        sendCommand(commandFactory.reset())
        log("Reset request confirmed by the device. Awaiting disconnected event...")
        disconnectedAwaiter.await()
        log("Disconnected event received, awaiting ready response...")
        readyResponseAwaiter.await()
        log("Ready response received, reset successful")
        log("Reset took ${waitFromStart.elapsedNow().inWholeSeconds} seconds")
    }

    private suspend fun sendCommand(command: LiteScannerCommand) = coroutineScope {
        val commandResponse = async {
            commandSender(command)
        }
        commandResponse.invokeOnCompletion {
            if (it == null) {
                log("Command response deferred finished normally")
            } else {
                log("Command response deferred finished exceptionally: $it")
            }
        }
        // Rethrows any exception thrown by commandSender to the caller.
        commandResponse.await()
    }

    /**
     * There is no timeout. With replay 1, a matching reply already in the cache ends the wait at
     * once; otherwise the call suspends until one is emitted or the caller is cancelled.
     */
    private suspend fun awaitEvent(
        predicate: suspend (LiteScannerResponse2) -> Boolean
    ) {
        coroutineScope {
            async {
                incomingData.first(predicate)
            }.await()
        }
    }

    // Scans continuously while a device is connected.
    suspend fun scanWhileConnected(
        connectedDeviceFlow: Flow<ConnectedDevice?>,
        parameters: BandScanParameters
    ) {
        // Each new emission cancels the scan loop that is running and starts handling the new
        // value; the loop below ends only through that cancellation.
        connectedDeviceFlow.map { it != null }.collectLatest { connected ->
            if (!connected) return@collectLatest
            // An exception from a scan is not caught here: it escapes collectLatest and ends
            // scanWhileConnected. Two non-null emissions in a row still restart the loop, because
            // map drops no repeats.
            while (true) {
                performScan(parameters)
            }
        }
    }

    private suspend fun performScan(parameters: BandScanParameters) {
        scanAction(parameters)
    }

    suspend fun scanAction(parameters: BandScanParameters): LiteScannerResponse2.Data =
        coroutineScope {
            runScanCommands(parameters)
        }

    private suspend fun runScanCommands(parameters: BandScanParameters): LiteScannerResponse2.Data {
        // Data replayed from the previous scan must not be taken as this scan's result.
        incomingData.resetReplayCache()
        // The command is sent before first() subscribes, but the one-slot replay cache still
        // delivers a Data reply that arrives in between, unless another reply replaces it first.
        sendCommand(commandFactory.scan(parameters))
        // Returns the first Data response and ignores other response types.
        return incomingData.filterIsInstance<LiteScannerResponse2.Data>().first()
    }
}
