package pl.wp.ads.api.nativead

data class Assets(
    val items: List<Asset>,
)
