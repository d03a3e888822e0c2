/*
 * Holds the outcome of one speed test as an immutable data class: its success flag, measured
 * speeds and ping, network details, location and a quality summary.
 */
package pl.rendator.sdk.v2

import java.util.Date

data class SpeedTestResult (
    val id: String,
    val date: Date,
    val isSuccess: Boolean,
    val ping: Int,
    val downloadSpeed: Int,
    val uploadSpeed: Int,
    val connectionType: String?,
    val ip: String?,
    val operator: String?,
    val testServer: String,
    val location: Location,
    val summary: ISpeedtestManager.TestQuality
) {
    companion object {
        const val TEST_FAILED = -1
        const val TEST_MISSING = -2
    }
}
