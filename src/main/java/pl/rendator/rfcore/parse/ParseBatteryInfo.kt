/*
 * Copies a battery reading onto a Parse object and reads its main values back through typed
 * getters. The factory stores the reading's own timestamp under infoTimestamp and the creation
 * time under timestamp. It adds device, installation id and user only when they are non-null.
 */
package pl.rendator.rfcore.parse

import battery.BatteryReading
import com.parse.ParseClassName
import com.parse.ParseObject
import com.parse.ParseUser
import java.util.Date

@ParseClassName(ParseBatteryInfo.PARSE_CLASS_NAME)
class ParseBatteryInfo : ParseObject() {

    /**
     * Parse's getInt returns 0 when the key is absent.
     */
    val batteryPercentage: Int
        get() = getInt("batteryPercentage")

    val temperatureCelsius: Int
        get() = getInt("temperatureCelsius")

    val isCharging: Boolean
        get() = getBoolean("isCharging")

    companion object {
        const val PARSE_CLASS_NAME = "BatteryInfo"

        @JvmStatic
        fun from(batteryInfo: BatteryReading, installationId: String?, device: Device?, user: ParseUser?): ParseBatteryInfo {
            return ParseBatteryInfo().apply {
                put("batteryPercentage", batteryInfo.percentage)
                put("isCharging", batteryInfo.isCharging)
                put("temperatureCelsius", batteryInfo.temperatureCelsius)
                put("infoTimestamp", batteryInfo.timestamp)
                put("timestamp", Date())
                device?.let { put("device", it) }
                installationId?.let { put("installationId", it) }
                user?.let { put("user", it) }
            }
        }
    }
}
