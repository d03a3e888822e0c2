/*
 * Turns a scanner's multi-line cell-scan reply into LiteScannerMeasurement objects.
 * parseMeasurements splits the input into lines and sends each to parseLteLine or parseOtherLine.
 * Both parsers split on commas, pick fields by fixed position and stamp every result with the same
 * timestamp, coordinates and scan parameters. A line whose frequency or RSSI field is not numeric
 * yields null and is dropped. A line too short for the fixed positions throws, which ends the
 * whole parse.
 */
package app.database

import java.util.Date
import pl.rendator.sdk.BandMapper
import pl.rendator.sdk.v2.litescanner.BandScanParameters
import pl.rendator.sdk.v2.litescanner.LiteScannerMeasurement

object CellScanParser {
    /**
     * Reads mcc, mnc, pci and band from fields 1 to 4 and RSRP/RSRQ from fields 9 and 10, ignoring
     * fields 7 and 8. The line needs at least 11 fields or the indexing throws.
     */
    private fun parseLteLine(line: String, timestamp : Date, latitude : Double?, longitude : Double?, bandScanParameters: BandScanParameters) : LiteScannerMeasurement? {
        val tokens = line.split(",").map{it.trim()}
        val mcc = tokens[1]
        val mnc = tokens[2]
        val pci = tokens[3]
        val band = tokens[4]
        val frequency = tokens[5].toDoubleOrNull() ?: return null
        val rssi = tokens[6].toDoubleOrNull() ?: return null
        val rsrp = tokens[9]
        val rsrq = tokens[10]
        // Field 14, with quotes stripped, is the cell identifier when present; a shorter line
        // falls back to mcc+mnc, e.g. "260" and "01" give "26001".
        val eutraCellIdentifierBinario = if (tokens.size > 14) tokens[14].replace("\"", "") else "$mcc$mnc"

        val name = mcc+mnc
        // The network type is derived from the pci field as an integer, or from null when that
        // field is not numeric.
        val networkType = BandMapper.calculateBand(pci.toIntOrNull(), "")

        with(tokens) {
            return LiteScannerMeasurement(
                frequency,
                rssi,
                "",
                pci,
                rsrp,
                rsrq,
                band,
                eutraCellIdentifierBinario,
                name,
                false,
                networkType,
                latitude,
                longitude,
                bandScanParameters.project,
                bandScanParameters.tags,
                bandScanParameters.location,
                timestamp
            )
        }
    }

    /**
     * Uses the same positions as parseLteLine, plus fields 13 and 14 as nullable integers and
     * field 15 as the cell id; field 15 is read outside the try, so it must exist.
     */
    private fun parseOtherLine(line: String, timestamp : Date, latitude : Double?, longitude : Double?, bandScanParameters: BandScanParameters) : LiteScannerMeasurement? {
        val tokens = line.split(",").map{it.trim()}

        val mcc = tokens[1]
        val mnc = tokens[2]
        val pci = tokens[3]
        val band = tokens[4]
        val frequency = tokens[5].toDoubleOrNull() ?: return null
        val rssi = tokens[6].toDoubleOrNull() ?: return null
        val rsrp = tokens[9]
        val rsrq = tokens[10]
        val based_cellid = tokens[13].toIntOrNull()
        val mbsfn_cellid = tokens[14].toIntOrNull()
        val cellid = tokens[15]
        // If field 17 is missing, the index exception is caught and the identifier falls back to
        // mcc+mnc.
        val eutraCellIdentifierBinario = try {
            tokens[17].split(*charArrayOf()).first().replace("\"", "")
        } catch (e: Exception) {
            mcc + mnc
        }

        val name = mcc+mnc
        val networkType = BandMapper.calculateBand(pci.toIntOrNull(), "")

        with(tokens) {
            return LiteScannerMeasurement(
                frequency,
                rssi,
                "",
                pci,
                rsrp,
                rsrq,
                band,
                eutraCellIdentifierBinario,
                name,
                false,
                networkType,
                latitude,
                longitude,
                bandScanParameters.project,
                bandScanParameters.tags,
                bandScanParameters.location,
                timestamp,
                based_cellid,
                mbsfn_cellid,
                // "-" marks a missing cell id
                if (cellid != "-") cellid else null
            )
        }
    }
    /**
     * LTE-tagged lines are tried first and other matching lines go to parseOtherLine; mapNotNull
     * drops unmatched lines and any line whose parser returned null.
     */
    fun parseMeasurements(input : String, timestamp: Date, latitude: Double?, longitude: Double?, bandScanParameters: BandScanParameters) : List<LiteScannerMeasurement> {
        return input.replace("", "").split(*charArrayOf()).mapNotNull { line ->
            when {
                line.contains("\"LTE\"") -> {
                    parseLteLine(line, timestamp, latitude, longitude, bandScanParameters)
                }

                line.contains("") -> {
                    parseOtherLine(line, timestamp, latitude, longitude, bandScanParameters)
                }

                else -> null
            }
        }
    }
}
