/*
 * Selects which network generation a band scan covers, or all of them.
 */
package pl.rendator.sdk.v2.litescanner

enum class BandScanMode {
    ONLY_2G,
    ONLY_3G,
    ONLY_4G,
    ONLY_5G,
    ALL_BANDS
}
