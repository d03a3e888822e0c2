/*
 * Optional labels for a scan, and any of the three may be null.
 */
package pl.rendator.sdk.v2.wifi

data class WifiScanParameters(
    val project: String?,
    val tags: String?,
    val location: String?,
)
