/*
 * Wraps a ScannerModel; LiteScanner emits it through connectedDeviceFlow.
 */
package pl.rendator.sdk.v2.litescanner

data class ConnectedDevice(
    val scannerModel: ScannerModel
)
