package pl.rendator.sdk.v2.litescanner

import java.util.Date

/***
 * Data class for lite-sdk measurement.
 */
data class LiteScannerMeasurement(
    val signalStrength: Double,
    val signalQuality: Double,
    val rat: String,
    val freq: String,
    val ci: String,
    val lac: String,
    val bsicPsc: String,
    val operatorName: String,
    val operatorCode: String,
    val isCellBarred: Boolean,
    val band: String?,
    val latitude: Double?,
    val longitude: Double?,
    val project: String?,
    val tags: String?,
    val location: String?,
    val timestamp: Date,
    val offsetToPointA: Int? = null,
    val subCarrierOffset: Int? = null,
    val ssbScs: String? = null
)
