/*
 * Builds AT commands for one modem model: fixed ping, operator query and reset strings, plus a
 * single scan-control command whose mode and band fields come from the scan parameters.
 */
package modem.scancommand

import app.database.ScanResult2
import pl.rendator.sdk.v2.litescanner.BandScanMode
import pl.rendator.sdk.v2.litescanner.BandScanParameters
import pl.rendator.sdk.v2.litescanner.ScannerModel
import pl.rendator.sdk.v2.litescanner.SupportedBands

class Eg91CommandFactory : CommandFactory {
    companion object

    override fun ping(): LiteScannerCommand {
        return LiteScannerCommand("AT", ScanResult2.PingResponse::class)
    }

    override fun queryOperators(params: BandScanParameters): LiteScannerCommand {
        return LiteScannerCommand("AT+QOPS", ScanResult2.ScanResponse::class)
    }

    override fun reset(): LiteScannerCommand {
        return LiteScannerCommand("AT+CFUN=1,1", ScanResult2.ResetResponse::class)
    }

    override fun scanCommands(params: BandScanParameters): List<LiteScannerCommand> {
        // Maps the scan mode to the numeric mode field; ALL_BANDS and ONLY_5G both give 3.
        val scanMode = when (params.scanMode) {
            BandScanMode.ONLY_2G -> 0
            BandScanMode.ONLY_3G -> 1
            BandScanMode.ONLY_4G -> 2
            BandScanMode.ALL_BANDS, BandScanMode.ONLY_5G -> 3
        }
        // The 2G and 3G band values share one field: their ints are added, not ORed, and written
        // in decimal, so values 1 and 2 give "3"; null bands or a zero sum fall back to
        // "0000FFFF".
        val band2G: String = params.bands?.let {
            val bands2g = ScannerModel.EG91.supportedBands.getBandValuesForType(it, SupportedBands.BandType.BAND_2G)
            val bands3g = ScannerModel.EG91.supportedBands.getBandValuesForType(it, SupportedBands.BandType.BAND_3G)
            val sum2g = bands2g.sumBy { it.toInt() }
            val sum3g = bands3g.sumBy { it.toInt() }
            val sum = sum2g + sum3g
            if (sum > 0) {
                sum.toString()
            } else {
                "0000FFFF"
            }
        } ?: "0000FFFF"
        // The 4G field follows the same rule on its own, with "000FFFFF" as its fallback.
        val band4G: String = params.bands?.let {
            val bands4g = ScannerModel.EG91.supportedBands.getBandValuesForType(it, SupportedBands.BandType.BAND_4G)
            val sum4g = bands4g.sumBy { it.toInt() }
            if (sum4g > 0) sum4g.toString() else "000FFFFF"
        } ?: "000FFFFF"
        return listOf(
            LiteScannerCommand(value = "AT+QOPSCFG=\"scancontrol\",$scanMode,$band2G,$band4G", responseClass = ScanResult2.ConfigResponse::class)
        )
    }
}
