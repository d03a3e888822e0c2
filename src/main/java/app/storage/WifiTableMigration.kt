/*
 * Provides the Room migration from schema version 2 to 3, which rebuilds the Wi-Fi measurement
 * table from scratch and leaves the lite scanner table untouched.
 */
package app.storage

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object WifiTableMigration {

    /**
     * Always yields migration2To3. Unless it is registered when the database is built, Room cannot
     * open a version-2 file at version 3, except through destructive fallback.
     */
    val migration: Migration
        get() = migration2To3

    private val migration2To3 = object : Migration(2, 3) {
        override fun migrate(db: SupportSQLiteDatabase) {

            // Any Wi-Fi rows stored under version 2 are discarded, not converted.
            db.execSQL("DROP TABLE IF EXISTS WifiScannerMeasurementEntity")

            // Names, types and nullability must match WifiScannerMeasurementEntity (nullable
            // fields without NOT NULL, Double as REAL), or Room's schema check fails when the
            // database opens.
            db.execSQL(
                """
            CREATE TABLE IF NOT EXISTS `WifiScannerMeasurementEntity` (
                `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                `capabilities` TEXT NOT NULL,
                `bssid` TEXT NOT NULL,
                `signalStrength` INTEGER NOT NULL,
                `ipAddress` TEXT,
                `timestampText` TEXT NOT NULL,
                `linkSpeed` INTEGER,
                `centerFreq0` INTEGER NOT NULL,
                `centerFreq1` INTEGER NOT NULL,
                `ssid` TEXT NOT NULL,
                `frequency` INTEGER NOT NULL,
                `channelWidth` INTEGER NOT NULL,
                `securityTypes` TEXT NOT NULL,
                `networkId` INTEGER,
                `wifiStandardText` TEXT NOT NULL,
                `timestamp` INTEGER NOT NULL,
                `wifiStandard` INTEGER NOT NULL,
                `latitude` REAL,
                `longitude` REAL,
                `project` TEXT,
                `tags` TEXT,
                `location` TEXT
            )
        """
            )
        }
    }


}
