/*
 * Joins the elements of any list, using their toString, into one comma-separated string with no
 * spaces.
 */
package pl.rendator.sdk.v2.wifi

object WifiScanResultHelper {
    private const val SEPARATOR = ","

    fun parseList(list: List<*>): String = list.joinToString(separator = SEPARATOR)
}
