/*
 * Exception with no parameters, and every instance carries the same fixed message.
 */
package pl.rendator.sdk.v2.wifi

class WifiNotEnabledException : Exception("Wifi not enabled")
