/*
 * Links WiFi scan results to stored measurement rows through the injected DAO. Scan results are
 * turned into entities and upserted, entities that already exist go through a plain insert, and
 * loading returns what getAll yields.
 */
package pl.rendator.rfcore.database.room

import app.storage.WifiScannerMeasurementDao
import javax.inject.Inject
import pl.rendator.sdk.v2.wifi.WifiScanResult

class WifiScannerMeasurementRepository @Inject constructor(
        private val wifiScannerMeasurementDao: WifiScannerMeasurementDao
) {
    suspend fun loadMeasurements(): List<WifiScannerMeasurementEntity> {
        return wifiScannerMeasurementDao.getAll()
    }

    suspend fun saveScanResults(measurements: List<WifiScanResult>) {
        // The list holds one entity per scan result, in the order of the input.
        val wifiScannerMeasurementEntities = measurements.map {
            WifiScannerMeasurementEntity.fromScanResult(it)
        }

        wifiScannerMeasurementDao.upsertAll(wifiScannerMeasurementEntities)
    }

    suspend fun insertEntities(measurements: List<WifiScannerMeasurementEntity>) {
        wifiScannerMeasurementDao.insertAll(measurements)
    }
}
