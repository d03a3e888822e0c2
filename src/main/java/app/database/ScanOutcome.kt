/*
 * Result of one command exchange: parsed success, unknown error, or disconnection.
 */
package app.database

sealed interface ScanOutcome {
    data object UnknownError : ScanOutcome
    data class Success(val response: ScanResult2) : ScanOutcome
    data object Disconnected : ScanOutcome
}
