// Stand-in for the WP ad SDK's BannerAdRequestBuilder (an ad service, not here; the in-tree builder needs the
// SDK's missing classes and stays out of the build): the request it builds loads no ad and reports onFailed, so
// the sizes and the refresh interval have nothing to act on.
package pl.wp.ads.api.banner

import controller.BannerAdController

public class BannerAdRequestBuilder {
    private var tagId: String? = null
    private var listener: BannerListener? = null

    public fun tagId(tagId: String): BannerAdRequestBuilder {
        this.tagId = tagId
        return this
    }

    public fun sizes(sizes: List<BannerSize>): BannerAdRequestBuilder = this

    public fun autoRefreshInterval(intervalInSeconds: Int): BannerAdRequestBuilder = this

    public fun listener(listener: BannerListener): BannerAdRequestBuilder {
        this.listener = listener
        return this
    }

    /** Throws NoParameter when tagId was never set, as the real builder does. */
    public fun build(): BannerAdRequest {
        tagId ?: throw NoParameter("tagId")
        return BannerAdRequest(BannerAdController(listener))
    }
}
