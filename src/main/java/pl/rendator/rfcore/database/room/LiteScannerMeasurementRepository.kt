/*
 * Thin injected layer over LiteScannerMeasurementDao. SDK measurements are converted to entities
 * before an upsert, while reads, the count and plain inserts pass straight through.
 */
package pl.rendator.rfcore.database.room

import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import pl.rendator.sdk.v2.litescanner.LiteScannerMeasurement
import app.storage.LiteScannerMeasurementDao

class LiteScannerMeasurementRepository @Inject constructor(
  private val liteScannerMeasurementDao: LiteScannerMeasurementDao,
) {

    fun observeCount(): Flow<Int> =
        liteScannerMeasurementDao.observeCount()

    suspend fun upsertMeasurements(measurements: List<LiteScannerMeasurement>){
        // Every converted entity has id 0, so each upsert adds new rows rather than updating
        // earlier ones.
        val entities = measurements.map { LiteScannerMeasurementEntity.fromMeasurement(it) }
        liteScannerMeasurementDao.upsertAll(entities)
    }

    suspend fun getAll() :List<LiteScannerMeasurementEntity> = liteScannerMeasurementDao.getAll()

    suspend fun insertAll(measurements: List<LiteScannerMeasurementEntity>) =   liteScannerMeasurementDao.insertAll(measurements)
}
