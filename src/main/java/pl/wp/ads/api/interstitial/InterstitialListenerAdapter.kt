/*
 * Forwards engine events to the caller's optional InterstitialListener and maps each AdError to
 * the InterstitialError of the same name. When no listener is given, every event is silently
 * dropped.
 */
package pl.wp.ads.api.interstitial

import adevents.AdEventListener
import errors.AdError

internal class InterstitialListenerAdapter(private val listener: InterstitialListener?) : AdEventListener {
    override fun onLoaded() {
        listener?.onLoaded()
    }

    override fun onShown() {
        listener?.onShown()
    }

    override fun onDismissed() {
        listener?.onDismissed()
    }

    /**
     * The mapping is exhaustive without else, so a new AdError case will not compile until it is
     * mapped here.
     */
    override fun onError(error: AdError) {
        listener?.onError(
            when (error) {
                AdError.ShowWithoutLoad -> InterstitialError.ShowWithoutLoad
                AdError.AdLoadFailed -> InterstitialError.AdLoadFailed
                AdError.BlockedByCapping -> InterstitialError.BlockedByCapping
                AdError.AdAlreadyShown -> InterstitialError.AdAlreadyShown
            }
        )
    }
}
