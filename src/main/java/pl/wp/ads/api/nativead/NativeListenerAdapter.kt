/*
 * Forwards ad load failures and ready events to an optional NativeListener, and does nothing when
 * no listener was given.
 */
package pl.wp.ads.api.nativead

import listener.AdEventListener

/**
 * Adapts a [NativeListener] to [AdEventListener]
 */
internal class NativeListenerAdapter(private val listener: NativeListener?) : AdEventListener {
    override fun onAdLoadFailed() {
        listener?.onFailed()
    }

    override fun onAdReady() {
        listener?.onLoaded()
    }
}
