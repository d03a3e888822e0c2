/*
 * Exception whose message names a required parameter that was not passed.
 */
package pl.wp.ads.api.nativead

class NoParameter(parameterName: String) : IllegalArgumentException(
    "Parameter $parameterName is not passed"
)
