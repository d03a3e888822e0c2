/*
 * Room row for one Wi-Fi scan result, convertible in both directions with the SDK's
 * WifiScanResult. In fromScanResult, joinCsv flattens the list fields capabilities and
 * securityTypes into comma-joined text, and toScanResult splits them back; every other field is
 * copied unchanged. The timestamp is a raw Long, so DateConverters is not used. The column layout
 * must match the table that WifiTableMigration creates.
 */
package pl.rendator.rfcore.database.room

import androidx.room.Entity
import androidx.room.PrimaryKey
import pl.rendator.sdk.v2.wifi.WifiScanResult
import pl.rendator.sdk.v2.wifi.WifiSecurityType

/**
 * ipAddress, linkSpeed and networkId default to null. id defaults to 0, so Room generates the key
 * on insert.
 */
@Entity
data class WifiScannerMeasurementEntity(
    val ssid: String,
    val bssid: String,
    val capabilities: String,
    val channelWidth: Int,
    val centerFreq0: Int,
    val centerFreq1: Int,
    val signalStrength: Int,
    val securityTypes: String,
    val frequency: Int,
    val timestamp: Long,
    val timestampText: String,

    val wifiStandard: Int,
    val wifiStandardText: String,

    val ipAddress: String? = null,
    val linkSpeed: Int? = null,
    val networkId: Int? = null,

    val latitude: Double?,
    val longitude: Double?,

    val project: String?,
    val tags: String?,
    val location: String?,

    @PrimaryKey(autoGenerate = true)
    val id: Int = 0
) {

    /**
     * Splitting restores a list only if no element contains a comma, and an empty capabilities
     * list comes back as one empty string. Empty securityTypes text gives an empty list; every other
     * part must be a WifiSecurityType constant name, or valueOf throws IllegalArgumentException.
     */
    fun toScanResult(): WifiScanResult = WifiScanResult(
        ssid = ssid,
        bssid = bssid,
        capabilities = capabilities.split(","),
        channelWidth = channelWidth,
        centerFreq0 = centerFreq0,
        centerFreq1 = centerFreq1,
        signalStrength = signalStrength,

        securityTypes = securityTypes
            .split(",")
            .filter { it.isNotEmpty() }
            .map { WifiSecurityType.valueOf(it) },

        frequency = frequency,
        timestamp = timestamp,
        timestampText = timestampText,

        wifiStandard = wifiStandard,
        wifiStandardText = wifiStandardText,

        ipAddress = ipAddress,
        linkSpeed = linkSpeed,
        networkId = networkId,

        latitude = latitude,
        longitude = longitude,

        project = project,
        tags = tags,
        location = location
    )

    companion object {

        // Joins each element's toString without quoting: listOf("a", "b") gives "a,b", and an
        // empty list gives "". Security types can only be read back if each one's toString is its
        // WifiSecurityType constant name.
        fun joinCsv(list: List<*>): String =
            list.joinToString(",")

        // Copies every field except id, which stays 0, so a new key is assigned when the result is
        // stored. Reading it back through toScanResult loses data in the cases noted on that
        // method.
        fun fromScanResult(wifiScanResult: WifiScanResult): WifiScannerMeasurementEntity =
            WifiScannerMeasurementEntity(
                ssid = wifiScanResult.ssid,
                bssid = wifiScanResult.bssid,
                capabilities = joinCsv(wifiScanResult.capabilities),
                channelWidth = wifiScanResult.channelWidth,
                centerFreq0 = wifiScanResult.centerFreq0,
                centerFreq1 = wifiScanResult.centerFreq1,
                signalStrength = wifiScanResult.signalStrength,
                securityTypes = joinCsv(wifiScanResult.securityTypes),
                frequency = wifiScanResult.frequency,
                timestamp = wifiScanResult.timestamp,
                timestampText = wifiScanResult.timestampText,

                wifiStandard = wifiScanResult.wifiStandard,
                wifiStandardText = wifiScanResult.wifiStandardText,

                ipAddress = wifiScanResult.ipAddress,
                linkSpeed = wifiScanResult.linkSpeed,
                networkId = wifiScanResult.networkId,

                latitude = wifiScanResult.latitude,
                longitude = wifiScanResult.longitude,

                project = wifiScanResult.project,
                tags = wifiScanResult.tags,
                location = wifiScanResult.location
            )
    }
}
