/*
 * Room batch writes and a full read for the WifiScannerMeasurementEntity table. They follow the
 * lite scanner DAO, but there is no count query.
 */
package app.storage

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Upsert
import pl.rendator.rfcore.database.room.WifiScannerMeasurementEntity

@Dao
interface WifiScannerMeasurementDao {

    /**
     * Replaces a row with an existing primary key, where insertAll skips it.
     */
    @Upsert
    suspend fun upsertAll(measurementEntities: List<WifiScannerMeasurementEntity>)

    /**
     * Batch insert
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAll(
        measurements: List<WifiScannerMeasurementEntity>
    )

    /**
     * Sorts by the raw Long timestamp column, newest first.
     */
    @Query("SELECT * FROM WifiScannerMeasurementEntity ORDER BY timestamp DESC")
    suspend fun getAll(): List<WifiScannerMeasurementEntity>

}
