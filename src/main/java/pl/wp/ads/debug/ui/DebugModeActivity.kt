/*
 * Debug settings screen that binds four checkboxes to DebugModeViewModel setters. Two text views
 * copy their shown text to the clipboard when tapped. In onCreate the view model is started,
 * loadSettings runs in the view model's own coroutine scope, and observeState runs in this
 * activity's scope. The activity's scope is backed by MainScope through its CoroutineScope
 * implementation. onDestroy cancels both scopes.
 */
package pl.wp.ads.debug.ui

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import pl.wp.ads.R

import debugview.DebugModeViewModel
import debugview.loadSettings
import debugview.observeState

import di.KoinHolder

class DebugModeActivity : Activity(), CoroutineScope {

    /**
     * Backs coroutineContext, so coroutines launched from this activity use MainScope's context
     * and are cancelled together by cancel().
     */
    private val mainScope = MainScope()

    private val viewModel by KoinHolder.koin().inject<DebugModeViewModel>()

    /**
     * Views are looked up on first access, so they may only be touched after setContentView in
     * onCreate.
     */
    private val webviewDebugCheckbox by lazy { findViewById<CheckBox>(R.id.webviewDebug) }
    private val kaflogCheckbox by lazy { findViewById<CheckBox>(R.id.kaflog) }
    private val rekstagingCheckbox by lazy { findViewById<CheckBox>(R.id.rekstaging) }
    private val noGamCheckbox by lazy { findViewById<CheckBox>(R.id.noGam) }
    private val ifaView by lazy { findViewById<TextView>(R.id.ifa) }
    private val statIdView by lazy { findViewById<TextView>(R.id.statId) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug_mode)

        viewModel.start()
        viewModel.launch { loadSettings() }
        launch { observeState() }

        // Android fires these listeners for checked-state changes made from code as well as by the
        // user.
        webviewDebugCheckbox.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setWebviewDebug(isChecked)
        }

        kaflogCheckbox.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setKaflog(isChecked)
        }

        rekstagingCheckbox.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setRekstaging(isChecked)
        }

        noGamCheckbox.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setNoGam(isChecked)
        }

        // The text is read at click time, so the value shown at that moment is copied.
        ifaView.setOnClickListener {
            copyToClipboard(ifaView.text.toString(), "IFA")
        }

        statIdView.setOnClickListener {
            copyToClipboard(statIdView.text.toString(), "Stat ID")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This stops observeState and other jobs launched here. viewModel.cancel() then stops work
        // launched in the view model's scope, such as loadSettings.
        cancel()
        viewModel.cancel()
    }

    override val coroutineContext: CoroutineContext
        get() = mainScope.coroutineContext

    /**
     * The label serves as both the clip label and the toast text, for example "IFA copied to
     * clipboard".
     */
    private fun copyToClipboard(text: String, label: String) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(label, text)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(this, "$label copied to clipboard", Toast.LENGTH_SHORT).show()
    }
}
