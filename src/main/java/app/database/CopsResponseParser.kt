/*
 * Classifies one raw modem reply into a ScanResult2 and turns operator-scan replies into
 * measurements through OperatorScanParser; every result is logged.
 */
package app.database

import java.util.Date
import pl.rendator.sdk.v2.litescanner.BandScanParameters
import location.LocationFix
import logging.Logger2

object CopsResponseParser : ResponseParser {
    override fun parse(response: String, locationEx: LocationFix?, bandScanParameters: BandScanParameters?): ScanResult2 {
        // Branches are tested from top to bottom and the first match wins, so a reply containing
        // "ERROR" is an Error even if a later branch would also match.
        val result = when {
            response == "" -> ScanResult2.Ready
            response.contains("") -> ScanResult2.Ready
            response.contains("ERROR") -> ScanResult2.Error
            response.contains("") -> ScanResult2.PingResponse
            response.contains("AT+CFUN=1,1") -> ScanResult2.ResetResponse
            response.contains("") or response.contains("") -> ScanResult2.ConfigResponse
            response.contains("") -> {
                // One timestamp and one location reading are shared by all measurements of the
                // reply; with no location, both coordinates are null.
                val timestamp = Date()
                val latitude = locationEx?.latitude
                val longitude = locationEx?.longitude
                val measurements = OperatorScanParser.parseMeasurements(response, timestamp, latitude, longitude, bandScanParameters!!)
                ScanResult2.ScanResponse(measurements)
            }
            else -> ScanResult2.Unknown(response)
        }
        Logger2.log("LiteScanner", "Parsed response: $result")
        return result
    }
}
