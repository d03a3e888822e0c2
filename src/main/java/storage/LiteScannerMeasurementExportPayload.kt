/*
 * Holds one lite-scanner measurement as a serializable export record, built from a stored database
 * entity through fromEntity. The timestamp is encoded by DateSerializer, and every other field
 * uses the default kotlinx serializers.
 */
package storage

import java.util.Date

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import pl.rendator.rfcore.database.room.LiteScannerMeasurementEntity

/**
 * The serial name is the explicit string below, not one taken from the package, so moving or
 * renaming the class keeps the encoded type name unchanged.
 */
@Serializable
@SerialName("pl.rendator.rfcore.litescanner.parse.LiteScannerMeasurementExportPayload")
data class LiteScannerMeasurementExportPayload(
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
    val latitude: Double?,
    val longitude: Double?,
    val project: String?,
    val tags: String?,
    val location: String?,
    @Serializable(with = DateSerializer::class)
    val timestamp: Date,
) {
    companion object {
        /**
         * Copies each entity field one to one with no conversion, so nullable coordinates,
         * project, tags and location stay null when absent.
         */
        fun fromEntity(entity: LiteScannerMeasurementEntity): LiteScannerMeasurementExportPayload {
            return LiteScannerMeasurementExportPayload(
                signalStrength = entity.signalStrength,
                signalQuality = entity.signalQuality,
                rat = entity.rat,
                freq = entity.freq,
                ci = entity.ci,
                lac = entity.lac,
                bsicPsc = entity.bsicPsc,
                operatorName = entity.operatorName,
                operatorCode = entity.operatorCode,
                isCellBarred = entity.isCellBarred,
                latitude = entity.latitude,
                longitude = entity.longitude,
                project = entity.project,
                tags = entity.tags,
                location = entity.location,
                timestamp = entity.timestamp,
            )
        }
    }
}
