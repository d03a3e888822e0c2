/*
 * Wraps one interstitial ad for callers. Constructing it starts forwarding engine events to the
 * listener. load and refresh start loading in the background, and isLoaded reads the controller's
 * state. show checks that same loaded state and a set of already-shown creation hashes, then opens
 * the modal activity and records an impression for capping. Callers must load before show;
 * otherwise show only reports ShowWithoutLoad.
 */
package pl.wp.ads.api.interstitial

import binding.InterstitialRequestBindings
import capping.AdImpressionRecord
import capping.ImpressionsStore
import android.content.Context
import android.content.Intent
import controller.AdController
import controller.AdStateIdle
import controller.AdStateLoaded
import errors.EngineError
import kotlinx.coroutines.launch
import model.ImpressionTimestamp
import pl.wp.ads.interstitial.InterstitialModalActivity
import usecase.LoadInterstitialAd
import usecase.ShowInterstitialAd

class InterstitialAdRequest(
    private val showInterstitialAd: ShowInterstitialAd,
    private val loadInterstitialAd: LoadInterstitialAd,
    private val adController: AdController,
    bindEngineEventsToInterstitialListener: InterstitialRequestBindings,
) {
    /**
     * Event binding starts as soon as the request is built and runs asynchronously on the
     * bindings' own scope and dispatcher, not on the caller's thread.
     */
    init {
        bindEngineEventsToInterstitialListener.scope.launch(bindEngineEventsToInterstitialListener.dispatcher.dispatcher) {
            bindEngineEventsToInterstitialListener.bindEngineEvents()
        }
    }

    fun cancel() {
        adController.cancel()
    }

    fun isLoaded(): Boolean {
        // This when has no else branch, so it compiles only while these two are the only possible
        // states; adding a state forces a new branch here.
        return when (adController.state()) {
            is AdStateIdle -> false
            is AdStateLoaded -> true
        }
    }

    /**
     * Result can be determined by listener method onLoaded or onError
     */
    fun load() {
        // Returns at once, because loadAd runs in a coroutine.
        loadInterstitialAd.scope.launch(loadInterstitialAd.dispatcher.dispatcher) {
            loadInterstitialAd.loadAd()
        }
    }

    /**
     * Result can be determined by listener method onLoaded or onError
     */
    fun refresh() {
        // The cancel runs synchronously, before the new load coroutine is launched.
        adController.cancel()
        loadInterstitialAd.scope.launch(loadInterstitialAd.dispatcher.dispatcher) {
            loadInterstitialAd.loadAd()
        }
    }

    fun show() {
        showInterstitialAd.run {
            // Idle means nothing is loaded, so the only effect is an error report.
            when (val state = controller.state()) {
                is AdStateIdle -> reporter.report(EngineError.ShowWithoutLoad)
                is AdStateLoaded -> {
                    val creationHash = state.creationHash

                    // A creation can be shown only once. For example, a second show() after a
                    // single load finds the hash added below and reports AdAlreadyShown.
                    if (prevent.shownCreationHashes.contains(creationHash)) {
                        reporter.report(EngineError.AdAlreadyShown)
                    } else {
                        val context: Context = launcher.contextProvider.context
                        val intent = Intent(context, InterstitialModalActivity::class.java)
                        // Without this flag, startActivity fails when the provided context is not
                        // an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.putExtra("scopeId", launcher.scopeId)
                        launcher.contextProvider.context.startActivity(intent)

                        // Store the impression so capping can take it into account
                        val store = impressionRecorder.store
                        // This reads the stored list, appends one record with the current
                        // wall-clock time and tag id, and writes the whole list back under the
                        // same key.
                        val impressions = store.read(null)
                        val timestamp = ImpressionTimestamp(System.currentTimeMillis())
                        val updatedImpressions = impressions + AdImpressionRecord(timestamp, impressionRecorder.params.tagId)
                        store.storage.put("interstitial_impressions", ImpressionsStore.serialize(updatedImpressions))

                        // The hash is marked only after the activity has started and the
                        // impression is stored.
                        prevent.shownCreationHashes.add(creationHash)
                    }
                }
            }
        }
    }
}
