/*
 * Builds AT commands for a model whose scanning runs through queryOperators, where one QSCAN
 * command carries the mode and band lists; scanCommands only sends a ping.
 */
package modem.scancommand

import app.database.ScanResult2
import pl.rendator.sdk.v2.litescanner.BandScanMode
import pl.rendator.sdk.v2.litescanner.BandScanParameters
import pl.rendator.sdk.v2.litescanner.ScannerModel
import pl.rendator.sdk.v2.litescanner.SupportedBands

class Rg520nCommandFactory : CommandFactory {

    override fun ping(): LiteScannerCommand {
        return LiteScannerCommand("AT", ScanResult2.PingResponse::class)
    }

    override fun queryOperators(params: BandScanParameters): LiteScannerCommand {
        // These stay empty when bands is null, so the command then carries no band list.
        var bands4G = ""
        var bands5G = ""

        params.bands?.let {
            // Joins band ints with ":" behind a leading comma, so bands 1 and 3 give ",1:3"; an
            // empty list still gives "," on its own.
            bands4G = ScannerModel.RG520N.supportedBands.getBandValuesForType(it, SupportedBands.BandType.BAND_4G).map { it.toInt() }
                .joinToString(":", ",")
            bands5G = ScannerModel.RG520N.supportedBands.getBandValuesForType(it, SupportedBands.BandType.BAND_5G).map { it.toInt() }
                .joinToString(":", ",")
        }

        return when (params.scanMode) {
            BandScanMode.ALL_BANDS -> {
                // ALL_BANDS appends the 4G list and then the 5G list directly after "3,3".
                LiteScannerCommand("AT+QSCAN=3,3$bands4G$bands5G", ScanResult2.ScanResponse::class)
            }
            BandScanMode.ONLY_4G -> {
                LiteScannerCommand("AT+QSCAN=1,3$bands4G", ScanResult2.ScanResponse::class)
            }
            BandScanMode.ONLY_5G -> {
                LiteScannerCommand("AT+QSCAN=2,3,1$bands5G", ScanResult2.ScanResponse::class)
            }
            BandScanMode.ONLY_3G -> {
                // No 3G scan command here; a ping is sent instead
                ping()
            }
            BandScanMode.ONLY_2G -> {
                // No 2G scan command here; a ping is sent instead
                ping()
            }
        }
    }

    override fun reset(): LiteScannerCommand {
        return LiteScannerCommand("AT+CFUN=1,1", ScanResult2.ResetResponse::class)
    }

    override fun scanCommands(params: BandScanParameters): List<LiteScannerCommand> {
        // There is no separate configuration step, so a ping stands in for it.
        return listOf(ping())
    }
}
