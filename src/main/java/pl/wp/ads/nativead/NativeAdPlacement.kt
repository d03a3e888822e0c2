/*
 * Reuses the ad container unchanged, constructible from code or XML layouts via the overloaded
 * constructors.
 */
package pl.wp.ads.nativead

import android.content.Context
import android.util.AttributeSet

import pl.wp.ads.render.AdContainer

class NativeAdPlacement @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AdContainer(context, attrs)
