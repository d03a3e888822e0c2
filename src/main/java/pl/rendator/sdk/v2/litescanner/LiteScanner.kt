/*
 * Declares the scanner client contract: connect, run single or continuous scans with
 * BandScanParameters, and watch connection state, scan state and latest results. Connection and
 * continuous-scan state are each offered as a Flow, a LiveData and a current value.
 */
package pl.rendator.sdk.v2.litescanner

import androidx.lifecycle.LiveData
import kotlinx.coroutines.flow.Flow

interface LiteScanner {
    val isContinuousScanRunningFlow: Flow<Boolean>
    val isContinuousScanRunning: Boolean
    val isContinuousScanRunningLiveData: LiveData<Boolean>
    val mostRecentScanResultLiveData: LiveData<List<LiteScannerMeasurement>?>
    val mostRecentScanResultFlow: Flow<List<LiteScannerMeasurement>?>
    val isConnectedFlow: Flow<Boolean>
    val isConnected: Boolean
    val isConnectedLiveData: LiveData<Boolean>
    val connectedDeviceFlow: Flow<ConnectedDevice>

    /**
     * Reports the connection outcome through the callback instead of a return value.
     */
    fun connect(onConnectionResult: (Boolean) -> Unit)
    fun disconnect()
    fun startSingleScan(bandScanParameters: BandScanParameters)
    fun clearScanResults()
    fun startContinuousScan(bandScanParameters: BandScanParameters)
    fun stopContinuousScan()
}
