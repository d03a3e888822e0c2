/*
 * Parses a raw reply, with an optional location and scan parameters, into a ScanResult2.
 */
package app.database

import pl.rendator.sdk.v2.litescanner.BandScanParameters
import location.LocationFix

interface ResponseParser {
    fun parse(response: String, locationEx: LocationFix?, bandScanParameters: BandScanParameters?): ScanResult2
}
