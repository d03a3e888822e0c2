/*
 * Exception that carries a message from the caller and adds no fields of its own.
 */
package pl.rendator.sdk.v2.wifi

class WifiScannerException(message: String) : Exception(message)
