/*
 * Inputs for a band scan; @JvmOverloads lets Java callers omit bands, which then is null.
 */
package pl.rendator.sdk.v2.litescanner

data class BandScanParameters @JvmOverloads constructor(
    val scanMode: BandScanMode,
    val project: String?,
    val location: String?,
    val tags: String?,
    val bands: List<String>? = null
)
