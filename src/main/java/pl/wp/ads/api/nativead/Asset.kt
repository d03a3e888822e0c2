/*
 * Native asset request keyed by id; title, img and data default to null and required defaults to
 * false.
 */
package pl.wp.ads.api.nativead

data class Asset(
    val id: Int,
    val required: Boolean = false,
    val title: Title? = null,
    val img: Image? = null,
    val data: Data? = null,
)
