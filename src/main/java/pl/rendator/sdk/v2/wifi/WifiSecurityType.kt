package pl.rendator.sdk.v2.wifi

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
         * Values 5 and 9 have no case here and fall to UNKNOWN, as does any other unlisted value.
         */
        fun fromWifiInfoSecurityType(securityTypeInt: Int): WifiSecurityType = when (securityTypeInt) {
            0 -> OPEN
            1 -> WEP
            2 -> PSK
            3 -> EAP
            4 -> SAE
            6 -> OWE
            7 -> WAPI_PSK
            8 -> WAPI_CERT
            10 -> OSEN
            else -> UNKNOWN
        }
    }
}
