/*
 * Thin public wrapper over a BannerAdController that passes bind, load and cancel straight
 * through. isLoaded maps the controller's state to a Boolean. refresh is a cancel followed by a
 * fresh load.
 */
package pl.wp.ads.api.banner

import controller.BannerAdController
import controller.BannerAdStateLoaded
import controller.BannerAdStateNotLoaded
import pl.wp.ads.banner.BannerAdPlacement

public class BannerAdRequest(private val adController: BannerAdController) {
    public fun bind(adView: BannerAdPlacement) {
        adController.bind(adView)
    }

    public fun cancel() {
        adController.cancel()
    }

    public fun isLoaded(): Boolean =
        when (adController.state()) {
            is BannerAdStateNotLoaded -> false
            is BannerAdStateLoaded -> true
        }

    public fun load() {
        adController.load()
    }

    public fun refresh() {
        adController.cancel()
        adController.load()
    }
}
