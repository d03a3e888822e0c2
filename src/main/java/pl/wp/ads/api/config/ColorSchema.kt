/*
 * Converts color schemas both ways between the core model and the public API, mapping Light, Dark
 * and Auto one to one.
 */
package pl.wp.ads.api.config

import model.CoreColorSchema

public fun CoreColorSchema.toApiColorSchema(): ColorSchema {
    return when (this) {
        CoreColorSchema.Light -> ColorSchema.Light
        CoreColorSchema.Dark -> ColorSchema.Dark
        CoreColorSchema.Auto -> ColorSchema.Auto
    }
}

/**
 * Configurator uses this when it stores a schema; Configuration uses the reverse mapping when it
 * reads one back.
 */
internal fun ColorSchema.toCoreColorSchema(): CoreColorSchema {
    return when (this) {
        ColorSchema.Light -> CoreColorSchema.Light
        ColorSchema.Dark -> CoreColorSchema.Dark
        ColorSchema.Auto -> CoreColorSchema.Auto
    }
}
