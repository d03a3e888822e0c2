/*
 * Maps ad load callbacks to the optional BannerListener, ignoring them when it is absent.
 */
package pl.wp.ads.api.banner

import listener.AdLoadListener

internal class BannerListenerAdapter(private val listener: BannerListener?) : AdLoadListener {
    override fun onAdLoadFailed() {
        listener?.onFailed()
    }

    override fun onAdReady() {
        listener?.onLoaded()
    }
}
