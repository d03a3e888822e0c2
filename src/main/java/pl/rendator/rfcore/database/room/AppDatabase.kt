/*
 * Declares the Room database that holds both measurement tables and hands out their DAOs.
 */
package pl.rendator.rfcore.database.room

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import app.storage.DateConverters
import app.storage.LiteScannerMeasurementDao
import app.storage.WifiScannerMeasurementDao

/**
 * Version 3 is the target of WifiTableMigration's 2-to-3 step.
 */
@Database(
    entities = [
        LiteScannerMeasurementEntity::class,
        WifiScannerMeasurementEntity::class
    ],
    version = 3
)
/**
 * Lets Room store LiteScannerMeasurementEntity.timestamp, which is a Date, in a Long column.
 */
@TypeConverters(DateConverters::class)
abstract class AppDatabase : RoomDatabase() {

    abstract fun liteScannerMeasurementDao(): LiteScannerMeasurementDao
    abstract fun wifiScannerMeasurementDao(): WifiScannerMeasurementDao
}
