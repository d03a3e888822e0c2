/*
 * Thrown when a required builder parameter is missing; the message names it.
 */
package pl.wp.ads.api.banner

public class NoParameter(
    parameterName: String,
) : IllegalArgumentException("Parameter $parameterName is not passed")
