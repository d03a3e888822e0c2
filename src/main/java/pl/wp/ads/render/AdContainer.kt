/*
 * Hosts a rendered ad view in a frame that doubles as a main-thread coroutine scope; setView swaps
 * in a new child, clear empties it.
 */
package pl.wp.ads.render

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

/**
 * [FrameLayout] bound to [MainScope] hosting a rendered ad view.
 */
open class AdContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs), CoroutineScope by MainScope() {

    internal fun clear() {
        removeAllViewsInLayout()
    }

    internal fun setView(view: View) {
        // Removing earlier children first leaves the new view as the frame's only child.
        removeAllViewsInLayout()
        addView(view)
    }
}
