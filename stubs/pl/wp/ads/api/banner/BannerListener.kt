// Stand-in for the WP ad SDK's banner listener (an ad service, not here).
package pl.wp.ads.api.banner

public interface BannerListener {
    public fun onLoaded()

    public fun onFailed()
}
