/*
 * Parses an operator-scan reply into LiteScannerMeasurement objects; in this reply, header lines
 * name an operator and the lines after a header carry that operator's readings. parseMeasurements
 * folds over the lines while carrying the current Operator next to the growing list. Each
 * measurement is therefore tagged with the most recent header, or with an empty Operator if no
 * header came first. The three reading kinds share field positions 2 to 5 and 8 but derive their
 * two signal values differently. Numbers are parsed strictly, so a malformed line throws instead
 * of being skipped.
 */
package app.database

import java.util.Date
import pl.rendator.sdk.BandMapper
import pl.rendator.sdk.v2.litescanner.BandScanParameters
import pl.rendator.sdk.v2.litescanner.LiteScannerMeasurement

object OperatorScanParser {
    /**
     * Field 6 is the RSSI, and field 7 is scaled by -0.71 to get the estimate, e.g. 100 becomes
     * -71.0.
     */
    private fun parseSignalA(line: String, operator: Operator, timestamp: Date, latitude: Double?, longitude: Double?, bandScanParameters: BandScanParameters) : LiteScannerMeasurement {
        val tokens = line.split(",").map{it.trim()}
        val band = tokens[2]
        val provider = tokens[3]
        val mode = tokens[4]
        val frequency = tokens[5]
        val rssi = tokens[6].toDouble()
        val cbRsrp = tokens[7].toDouble()
        // True only when field 8 is the integer 1; a non-integer value throws
        // NumberFormatException.
        val cbRsrpBinary = tokens[8].toInt() == 1
        val estimatedCbRsrp = cbRsrp * -0.71

        val networkName = operator.name
        val operatorCode = operator.code

        val networkType = BandMapper.calculateBand(band.toIntOrNull(), "")

        with(tokens) {
            return LiteScannerMeasurement(
                rssi,
                estimatedCbRsrp,
                "",
                band,
                frequency,
                mode,
                provider,
                networkName,
                operatorCode,
                cbRsrpBinary,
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
     * Works like parseSignalA, except that field 7 is taken as the estimate without scaling.
     */
    private fun parseSignalB(line: String, operator: Operator, timestamp: Date, latitude: Double?, longitude: Double?, bandScanParameters: BandScanParameters) : LiteScannerMeasurement {
        val tokens = line.split(",").map{it.trim()}
        val band = tokens[2]
        val provider = tokens[3]
        val mode = tokens[4]
        val frequency = tokens[5]
        val rssi = tokens[6].toDouble()
        val estimatedCbRsrp = tokens[7].toDouble()
        val cbRsrpBinary = tokens[8].toInt() == 1

        val networkName = operator.name
        val operatorCode = operator.code

        val networkType = BandMapper.calculateBand(band.toIntOrNull(), "")

        with(tokens) {
            return LiteScannerMeasurement(
                rssi,
                estimatedCbRsrp,
                "",
                band,
                frequency,
                mode,
                provider,
                networkName,
                operatorCode,
                cbRsrpBinary,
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
     * Splits the header after its prefix and builds the Operator from the first and third pieces,
     * trimmed. The second piece is ignored, and fewer than three pieces throw.
     */
    private fun parseOperator(line : String): Operator {
        line.removePrefix("").split("").let {
            return Operator(it[0].trim().trim(*charArrayOf()), it[2].trim().trim(*charArrayOf()))
        }
    }
    private fun parseMeasurement(line: String, operator: Operator, timestamp: Date, latitude: Double?, longitude: Double?, bandScanParameters: BandScanParameters) : LiteScannerMeasurement {
        val tokens = line.split(",").map{it.trim()}
        val band = tokens[2]
        val provider = tokens[3]
        val mode = tokens[4]
        val frequency = tokens[5]
        // Here field 6 is the estimate and the RSSI is derived from it as the estimate minus 110,
        // e.g. 40 gives -70.0; field 7 is not read.
        val estimatedCbRsrp = tokens[6].toDouble()
        // This fixed value fills the second signal slot for this line kind.
        val cbRsrp = -99.0
        val cbRsrpBinary = tokens[8].toInt() == 1
        val rssi = estimatedCbRsrp - 110

        val networkName = operator.name
        val operatorCode = operator.code

        val networkType = BandMapper.calculateBand(band.toIntOrNull(), "")

        with(tokens) {
            return LiteScannerMeasurement(
                rssi,
                cbRsrp,
                "",
                band,
                frequency,
                mode,
                provider,
                networkName,
                operatorCode,
                cbRsrpBinary,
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
    fun parseMeasurements(input : String, timestamp: Date, latitude: Double?, longitude: Double?, bandScanParameters: BandScanParameters) : List<LiteScannerMeasurement> {
        // The accumulator's second item is the current operator. Header lines replace it and keep
        // the list, reading lines append to the list and keep the operator, and any other line
        // leaves both unchanged.
        return input.replace("", "").split(*charArrayOf()).fold(Pair<List<LiteScannerMeasurement>, Operator>(listOf(), Operator("", ""))) {
            acc, line ->
                when {
                    // Branch order matters: the header test runs first, and a line that matches
                    // several branches is handled by the earliest one.
                    line.startsWith("") -> Pair(acc.first, parseOperator(line))
                    line.contains("") -> Pair(acc.first + parseMeasurement(line, acc.second, timestamp, latitude, longitude, bandScanParameters), acc.second)
                    line.contains("") -> Pair(acc.first + parseSignalA(line, acc.second, timestamp, latitude, longitude, bandScanParameters), acc.second)
                    line.contains("") -> Pair(acc.first + parseSignalB(line, acc.second, timestamp, latitude, longitude, bandScanParameters), acc.second)
                    else -> acc
                }
        }.first
    }
}
