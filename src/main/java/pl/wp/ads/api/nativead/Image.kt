package pl.wp.ads.api.nativead

/**
 * Every field is optional, and unset fields reach DomainImage as null.
 */
data class Image(
    val type: Int? = null,
    val w: Int? = null,
    val wMin: Int? = null,
    val h: Int? = null,
    val hMin: Int? = null,
    val mimes: List<String>? = null,
)
