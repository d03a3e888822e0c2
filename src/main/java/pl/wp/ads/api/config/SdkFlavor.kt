/*
 * Maps SDK flavors one to one between the public API enum and the core model.
 */
package pl.wp.ads.api.config

import model.CoreSdkFlavor

internal fun SdkFlavor.mapToDomain(): CoreSdkFlavor {
    return when (this) {
        SdkFlavor.WPARTNER -> CoreSdkFlavor.WPARTNER
        SdkFlavor.WPM -> CoreSdkFlavor.WPM
    }
}

internal fun CoreSdkFlavor.toApiSdkFlavor(): SdkFlavor {
    return when (this) {
        CoreSdkFlavor.WPARTNER -> SdkFlavor.WPARTNER
        CoreSdkFlavor.WPM -> SdkFlavor.WPM
    }
}
