/*
 * Full-screen modal that shows an interstitial ad. The presenter and analytics come from the Koin
 * scope whose id is passed in the "scopeId" intent extra. The presenter is attached to an
 * AdContainer inside a FrameLayout root, and the shown and dismissed events are tracked. A close
 * button sits above the ad and starts hidden. Back presses do nothing.
 */
package pl.wp.ads.interstitial

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout

import pl.wp.ads.R
import pl.wp.ads.render.AdContainer

import events.ModalEvent

import analytics.InterstitialAnalytics

import presenter.AdPresenter
import presenter.Presenter

import di.KoinHolder

import ui.installEdgeToEdge

class InterstitialModalActivity : Activity() {

    /**
     * adContainer and closeButton add themselves to rootLayout on first access. adContainer goes in
     * at index 0, so the close button stays above it whichever is accessed first.
     */
    private val rootLayout by lazy { FrameLayout(this) }
    private val adContainer by lazy { AdContainer(this).also { rootLayout.addView(it, 0) } }
    private val closeButton by lazy { createCloseButton().also { rootLayout.addView(it) } }
    /**
     * Both are resolved lazily, on first use in onCreate.
     */
    private val presenter by lazy { resolvePresenter() }
    private val analytics by lazy { resolveAnalytics() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(rootLayout)
        window.installEdgeToEdge(rootLayout)
        // Accessing closeButton here adds it to rootLayout. Because the container is inserted at
        // index 0, the button stays above the ad container added during attach.
        closeButton.setOnClickListener {
            finish()
            // This still runs after finish(), because finish() only requests that the activity
            // close.
            analytics.tracker.track(ModalEvent.ModalDismissed)
        }

        (presenter as AdPresenter).attach(adContainer)
        analytics.tracker.track(ModalEvent.ModalShown)
    }

    @Deprecated("Deprecated in Java")
    @Suppress("MissingSuperCall")
    override fun onBackPressed() {
        // disabled back button
    }

    private fun resolvePresenter(): Presenter {
        // Throws if the extra is absent. A Koin scope with this id must already exist.
        val scopeId = intent.getStringExtra("scopeId") as String
        return KoinHolder.koin().getScope(scopeId).get()
    }

    private fun resolveAnalytics(): InterstitialAnalytics {
        val scopeId = intent.getStringExtra("scopeId") as String
        return KoinHolder.koin().getScope(scopeId).get()
    }

    private fun createCloseButton(): Button {
        return Button(this).apply {
            text = "✕"
            textSize = 16f
            // The button is 32dp square in the top end corner. For example, at density 2.0 it is
            // 64 by 64 pixels.
            layoutParams = FrameLayout.LayoutParams(
                (32 * resources.displayMetrics.density).toInt(),
                (32 * resources.displayMetrics.density).toInt()
            ).apply { gravity = Gravity.TOP or Gravity.END }
            setTextColor(Color.WHITE)
            setBackgroundResource(R.drawable.interstitial_close_button_background)
            // Zero minimum sizes and padding let the small fixed size apply instead of the Button
            // defaults.
            minWidth = 0
            minHeight = 0
            isAllCaps = false
            gravity = Gravity.CENTER
            setPadding(0, 0, 0, 0)
            includeFontPadding = false
            // hide initially
            visibility = View.GONE
        }
    }
}
