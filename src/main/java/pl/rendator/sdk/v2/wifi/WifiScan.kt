/*
 * Outcome of a scan: either a result list or an exception, with both subclasses visible only
 * inside this module.
 */
package pl.rendator.sdk.v2.wifi

sealed class WifiScan {
    internal data class Success(val results: List<WifiScanResult>) : WifiScan()
    internal data class Error(val exception: Exception) : WifiScan()
}
