// Stand-in for the WP ad SDK's banner sizes (an ad service, not here): the sizes the app asks for.
package pl.wp.ads.api.banner

public enum class BannerSize {
    Banner480x32,
    Banner320x100,
    Banner320x50,
}
