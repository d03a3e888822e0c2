/*
 * Pairs an AT command string with the response type it expects.
 */
package modem.scancommand

import app.database.ScanResult2
import kotlin.reflect.KClass

data class LiteScannerCommand(val value: String, val responseClass: KClass<out ScanResult2>)
