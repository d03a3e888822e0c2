/*
 * Room queries over the LiteScannerMeasurementEntity table: two batch writes that differ in how
 * they treat a row whose primary key already exists, a full read, and a live row count.
 */
package app.storage

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow
import pl.rendator.rfcore.database.room.LiteScannerMeasurementEntity

@Dao
interface LiteScannerMeasurementDao {

    /**
     * Batch insert
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAll(
        measurements: List<LiteScannerMeasurementEntity>
    )

    /**
     * Returns newest first, and loads the whole table into memory at once.
     */
    @Query("SELECT * FROM LiteScannerMeasurementEntity ORDER BY timestamp DESC")
    suspend fun getAll(): List<LiteScannerMeasurementEntity>

    /**
     * Kolik měření máme uložených
     */
    @Query("SELECT COUNT(*) FROM LiteScannerMeasurementEntity")
    fun observeCount(): Flow<Int>

    /**
     * Updates a row whose primary key already exists, where insertAll skips that row instead.
     */
    @Upsert
    suspend fun upsertAll(measurementEntities: List<LiteScannerMeasurementEntity>)
}
