package pl.wp.ads.api.nativead

/**
 * Only type is required; len stays null unless given and is copied unchanged.
 */
data class Data(
    val type: Int,
    val len: Int? = null,
)
