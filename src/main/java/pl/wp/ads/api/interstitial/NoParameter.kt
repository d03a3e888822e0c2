/*
 * Thrown by build() when a required builder parameter was never set.
 */
package pl.wp.ads.api.interstitial

class NoParameter(parameterName: String) : IllegalArgumentException("Parameter $parameterName is not passed")
