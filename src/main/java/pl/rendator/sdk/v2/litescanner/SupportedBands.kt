package pl.rendator.sdk.v2.litescanner

import java.math.BigInteger

/***
 * Data class for lite-sdk supported bands.
 *
 * <p>
 * Stores the supported bands grouped by band type.
 * Any of the maps may be null.
 * Keys are band keys, values are their bit values.
 * </p>
 *
 * @param bands2G optional 2G supported bands map
 * @param bands3G optional 3G supported bands map
 * @param bands4G optional 4G supported bands map
 * @param bands5G optional 5G supported bands map
 */
data class SupportedBands(
    val bands2G: Map<String, BigInteger>?,
    val bands3G: Map<String, BigInteger>?,
    val bands4G: Map<String, BigInteger>?,
    val bands5G: Map<String, BigInteger>?
) {

    fun getAll(): Map<String, BigInteger> {
        // When a key appears in several maps, the later map wins, so 5G overrides 4G, 3G and 2G.
        // Null maps count as empty.
        return (bands2G.orEmpty() + bands3G.orEmpty() + bands4G.orEmpty() + bands5G.orEmpty())
    }
    /***
     * Returns all the available bands' keys.
     *
     * @return available bands' keys
     */
    fun getAllKeys(): Iterable<String> {
        return getAll().keys
    }
    /***
     * Converts a list of band keys to its equivalent bit values.
     *
     * @param bandKeys "key" list
     * @return Bit values from the specified keys
     */
    fun getBandValues(bandKeys: List<String>): List<BigInteger> {
        val all = getAll()
        // Unknown keys are dropped, so the result can be shorter than bandKeys. Order and
        // duplicates follow bandKeys.
        return bandKeys.mapNotNull { all[it] }
    }

    /***
     * Converts a list of band keys to its equivalent bit values found on supported band type map.
     *
     * @param bandKeys "key" list
     * @param type Supported bands map type
     * @return Bit values from the specified keys
     */
    fun getBandValuesForType(bandKeys: List<String>, type: BandType): List<BigInteger> {
        // Exhaustive over BandType, so a new entry won't compile until mapped here.
        val bands = when (type) {
            BandType.BAND_2G -> bands2G
            BandType.BAND_3G -> bands3G
            BandType.BAND_4G -> bands4G
            BandType.BAND_5G -> bands5G
        }

        // A null map for this type yields an empty list rather than an error.
        return bandKeys.mapNotNull { bands?.get(it) }
    }

    /***
     * Enum for band types supported by the lite-SDK
     */
    enum class BandType {
        BAND_2G,
        BAND_3G,
        BAND_4G,
        BAND_5G
    }
}
