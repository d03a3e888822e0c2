/*
 * Banner placement view that is an AdContainer and can be built from code or inflated from XML
 * with attributes.
 */
package pl.wp.ads.banner

import android.content.Context
import android.util.AttributeSet

import pl.wp.ads.render.AdContainer

class BannerAdPlacement @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AdContainer(context, attrs)
