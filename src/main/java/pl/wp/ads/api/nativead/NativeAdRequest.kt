package pl.wp.ads.api.nativead

import controller.AdControllerImpl
import controller.AdEmpty
import controller.AdLoaded
import controller.NativeAdController
import pl.wp.ads.nativead.NativeAdPlacement

/**
 * Represents ad request. Request that contains amongst other things [NativeAdController] implementation
 * that is responsible for dispatching all events and logic related to ad serving.
 *
 * @param adController [NativeAdController] instance.
 */
class NativeAdRequest(
    private val adController: NativeAdController,
) {

    /**
     * Method that initiates ad serving for given [NativeAdController].
     */
    fun load() {
        (adController as AdControllerImpl).loader.load()
    }

    /**
     * Method that cancels ad serving for given [NativeAdController].
     */
    fun cancel() {
        (adController as AdControllerImpl).cancel()
    }

    /**
     * Checks if the ad is already loaded.
     *
     * @return `true` if the ad was loaded, otherwise `false`.
     */
    fun isLoaded(): Boolean {
        // This when has no else branch, so AdEmpty and AdLoaded must cover every controller state.
        return when ((adController as AdControllerImpl).currentState()) {
            is AdEmpty -> false
            is AdLoaded -> true
        }
    }

    /**
     * Method that cancels previous ad serving and starts another one.
     */
    fun refresh() {
        // Every method here casts to AdControllerImpl, so any other NativeAdController
        // implementation throws ClassCastException.
        val adControllerImpl = (adController as AdControllerImpl)
        // Cancelling first stops the previous serving before the loader starts a new one.
        adControllerImpl.cancel()
        adControllerImpl.loader.load()
    }

    /**
     * Function that binds [NativeAdController] based on [NativeAdRequest] to the [NativeAdPlacement].
     *
     * @param adView [NativeAdPlacement]
     */
    fun bind(adView: NativeAdPlacement) {
        (adController as AdControllerImpl).bind(adView)
    }
}
