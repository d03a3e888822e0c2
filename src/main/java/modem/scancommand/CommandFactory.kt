/*
 * Builds the AT commands for one modem model: ping, operator query, reset and scan setup.
 */
package modem.scancommand

import pl.rendator.sdk.v2.litescanner.BandScanParameters

interface CommandFactory {
    fun ping(): LiteScannerCommand

    fun queryOperators(params: BandScanParameters): LiteScannerCommand

    fun reset(): LiteScannerCommand

    fun scanCommands(params: BandScanParameters): List<LiteScannerCommand>
}
