/*
 * Lists the Wi-Fi security kinds and maps Android's WifiInfo integer security constants onto them,
 * one constant for each entry.
 */
package pl.rendator.sdk.v2.wifi

import android.net.wifi.WifiInfo

enum class WifiSecurityType {
    OPEN,
    WEP,
    PSK,
    EAP,
    SAE,
    OWE,
    WAPI_PSK,
    WAPI_CERT,
    OSEN,
    UNKNOWN,
    ;

    /**
     * Maps WifiInfo security type constants to [WifiSecurityType].
     */
    companion object {
        /**
         * Each known constant maps to its entry of the same name, and any other integer falls back
         * to UNKNOWN, so this never throws.
         */
        fun fromWifiInfoSecurityType(securityTypeInt: Int): WifiSecurityType = when (securityTypeInt) {
            WifiInfo.SECURITY_TYPE_OPEN -> OPEN
            WifiInfo.SECURITY_TYPE_WEP -> WEP
            WifiInfo.SECURITY_TYPE_PSK -> PSK
            WifiInfo.SECURITY_TYPE_EAP -> EAP
            WifiInfo.SECURITY_TYPE_SAE -> SAE
            WifiInfo.SECURITY_TYPE_OWE -> OWE
            WifiInfo.SECURITY_TYPE_WAPI_PSK -> WAPI_PSK
            WifiInfo.SECURITY_TYPE_WAPI_CERT -> WAPI_CERT
            WifiInfo.SECURITY_TYPE_OSEN -> OSEN
            else -> UNKNOWN
        }
    }
}
