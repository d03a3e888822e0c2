/*
 * Room row for one lite scanner measurement, built from the SDK's LiteScannerMeasurement by
 * copying every field. Its Date timestamp is stored through DateConverters. The table takes the
 * class name, and that is the name the DAO queries use.
 */
package pl.rendator.rfcore.database.room

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date
import pl.rendator.sdk.v2.litescanner.LiteScannerMeasurement

/**
 * Nullable properties become nullable columns. id defaults to 0, so Room assigns the next key when
 * the row is inserted.
 */
@Entity
data class LiteScannerMeasurementEntity(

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
    val timestamp: Date,
    val project: String?,
    val tags: String?,
    val location: String?,
    @PrimaryKey(autoGenerate = true) val id : Int = 0
) {
    companion object {
        /**
         * Maps each field to the property of the same name. id is not passed and stays 0, so Room
         * gives the entity a fresh key when it is stored and it never matches an existing row.
         */
        fun fromMeasurement(liteScannerMeasurement: LiteScannerMeasurement): LiteScannerMeasurementEntity {
            return LiteScannerMeasurementEntity(
                signalStrength = liteScannerMeasurement.signalStrength,
                signalQuality = liteScannerMeasurement.signalQuality,
                rat = liteScannerMeasurement.rat,
                freq = liteScannerMeasurement.freq,
                ci = liteScannerMeasurement.ci,
                lac = liteScannerMeasurement.lac,
                bsicPsc = liteScannerMeasurement.bsicPsc,
                operatorName = liteScannerMeasurement.operatorName,
                operatorCode = liteScannerMeasurement.operatorCode,
                isCellBarred = liteScannerMeasurement.isCellBarred,
                band = liteScannerMeasurement.band,
                latitude = liteScannerMeasurement.latitude,
                longitude = liteScannerMeasurement.longitude,
                timestamp = liteScannerMeasurement.timestamp,
                project = liteScannerMeasurement.project,
                tags = liteScannerMeasurement.tags,
                location = liteScannerMeasurement.location
            )
        }
    }
}
