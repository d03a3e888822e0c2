/*
 * Builds AT commands for another modem model, where scanCommands returns two configuration
 * commands in order: first the network scan mode, then the 3G and 4G band masks. Both expect a
 * ConfigResponse. The band masks are built by combineBandMask from the model's supported band
 * values for the requested bands.
 */
package modem.scancommand

import app.database.ScanResult2
import java.math.BigInteger
import logging.Logger2
import pl.rendator.sdk.v2.litescanner.BandScanMode
import pl.rendator.sdk.v2.litescanner.BandScanParameters
import pl.rendator.sdk.v2.litescanner.ScannerModel
import pl.rendator.sdk.v2.litescanner.SupportedBands

class Eg950aCommandFactory : CommandFactory {
    companion object

    override fun ping(): LiteScannerCommand = LiteScannerCommand(
        value = "AT",
        responseClass = ScanResult2.PingResponse::class
    )

    override fun queryOperators(params: BandScanParameters): LiteScannerCommand {
        return LiteScannerCommand("AT+QOPS", ScanResult2.ScanResponse::class)
    }

    override fun reset(): LiteScannerCommand {
        return LiteScannerCommand(
            value = "AT+CFUN=1,1",
            responseClass = ScanResult2.ResetResponse::class
        )
    }

    override fun scanCommands(params: BandScanParameters): List<LiteScannerCommand> {
        Logger2.log("EG950ACommandFactory", "configureScan with: $params")
        val config: LiteScannerCommand = LiteScannerCommand(
            value = "AT+QCFG=\"nwscanmode\"," + when (params.scanMode) {
                BandScanMode.ONLY_4G -> 3
                BandScanMode.ONLY_3G -> 2
                BandScanMode.ALL_BANDS, BandScanMode.ONLY_2G, BandScanMode.ONLY_5G -> 0
            },
            responseClass = ScanResult2.ConfigResponse::class
        )

        // Null bands, or bands with no 3G values, leave the hex default in place.
        val band3gValue: String = combineBandMask(
            params.bands?.let {
                ScannerModel.EG950A.supportedBands.getBandValuesForType(
                    it,
                    SupportedBands.BandType.BAND_3G
                )
            }, "0000FFFF")
        // Same rule for 4G, with a wider default mask.
        val band4gValue: String = combineBandMask(
            params.bands?.let {
                ScannerModel.EG950A.supportedBands.getBandValuesForType(
                    it,
                    SupportedBands.BandType.BAND_4G
                )
            }, "7FFFFFFFFFFFFFFFF")
        val band: LiteScannerCommand = LiteScannerCommand(
            value = "AT+QCFG=\"band\",$band3gValue,$band4gValue",
            responseClass = ScanResult2.ConfigResponse::class
        )

        return listOf(config, band)
    }

    // ORs all band bits into one mask and returns it in hex, or the default when there are none
    private fun combineBandMask(bands: List<BigInteger>?, default: String): String {
        // Values are ORed, so overlapping bits count once: 0x1 and 0x5 give "5"; toString(16)
        // yields lowercase hex without leading zeros.
        return if (bands?.isNotEmpty() == true) {
            bands.fold(BigInteger.ZERO) { acc, bigint ->
                acc.or(bigint)
            }.toString(16)
        } else {
            default
        }
    }
}
