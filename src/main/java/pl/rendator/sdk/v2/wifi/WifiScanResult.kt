package pl.rendator.sdk.v2.wifi

/**
 * ipAddress, linkSpeed and networkId default to null, but latitude, longitude, project, tags and
 * location have no default, so every construction must pass them, even as null. Equality compares
 * every field, timestamp included.
 */
data class WifiScanResult(
    val ssid: String, // Service Set IDentifier = WiFi name
    val bssid: String, // Basic Service Set IDentifier = MAC
    val capabilities: List<String>, // Capabilities of the WiFi network, what it supports and how it is secured
    val channelWidth: Int, // Exact value, should be one of: 20, 40, 80, 160, 80+80
    val centerFreq0: Int, // Center of the first segment
    val centerFreq1: Int, // Center of the second segment, for 160 MHz and 80+80 channel bandwidth
    val signalStrength: Int, // dBm
    val securityTypes: List<WifiSecurityType>,
    val frequency: Int, // Frequency in MHz
    val timestamp: Long, // microseconds (since boot)
    val timestampText: String, // ISO 8601
    val wifiStandard: Int, // Single value, should be one of: 802.11ac/n/a/g/b.
    val wifiStandardText: String, // Readable name for the standard
    val ipAddress: String? = null,
    val linkSpeed: Int? = null,
    val networkId: Int? = null,
    val latitude: Double?,
    val longitude: Double?,
    val project: String?,
    val tags: String?,
    val location: String?,
)
