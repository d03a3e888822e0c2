// Stand-in for the WP ad SDK's banner controller (an ad service, not here): binding a placement loads, and every
// load finds no ad and reports onFailed to the listener; the state stays not loaded.
package controller

import pl.wp.ads.api.banner.BannerListener
import pl.wp.ads.banner.BannerAdPlacement

public class BannerAdController(private val listener: BannerListener?) {
    public fun bind(adView: BannerAdPlacement) {
        load()
    }

    public fun cancel() {
    }

    public fun load() {
        listener?.onFailed()
    }

    public fun state(): BannerAdState = BannerAdStateNotLoaded
}
