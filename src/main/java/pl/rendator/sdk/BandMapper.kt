package pl.rendator.sdk

import pl.rendator.sdk.v2.litescanner.BandScanMode
import pl.rendator.sdk.v2.litescanner.ScannerModel

/**
 * Maps frequencies to their corresponding technology bands.
 */
object BandMapper {
    /**
     * Represents a band definition with frequency range and name
     */
    private data class BandDefinition(val min: Int, val max: Int, val name: String)

    /**
     * 2G (GSM) bands by ARFCN range
     */
    private val BANDS_2G = listOf(
        BandDefinition(259, 293, "GSM 450"),
        BandDefinition(306, 340, "GSM 480"),
        BandDefinition(128, 251, "GSM 850"),
        BandDefinition(0, 124, "E-GSM 900"),
        BandDefinition(975, 1023, "E-GSM 900"),
        BandDefinition(512, 885, "DCS 1800")
    )

    /**
     * 3G (UMTS/WCDMA) bands by UARFCN range
     */
    private val BANDS_3G = listOf(
        BandDefinition(10562, 10838, "UMTS Band 1 (2100)"),
        BandDefinition(9662, 9938, "UMTS Band 2 (1900)"),
        BandDefinition(412, 412, "UMTS Band 2 (1900)"),
        BandDefinition(437, 437, "UMTS Band 2 (1900)"),
        BandDefinition(462, 462, "UMTS Band 2 (1900)"),
        BandDefinition(487, 487, "UMTS Band 2 (1900)"),
        BandDefinition(512, 512, "UMTS Band 2 (1900)"),
        BandDefinition(537, 537, "UMTS Band 2 (1900)"),
        BandDefinition(562, 562, "UMTS Band 2 (1900)"),
        BandDefinition(587, 587, "UMTS Band 2 (1900)"),
        BandDefinition(612, 612, "UMTS Band 2 (1900)"),
        BandDefinition(637, 637, "UMTS Band 2 (1900)"),
        BandDefinition(662, 662, "UMTS Band 2 (1900)"),
        BandDefinition(687, 687, "UMTS Band 2 (1900)"),
        BandDefinition(1162, 1513, "UMTS Band 3 (1800)"),
        BandDefinition(1537, 1738, "UMTS Band 4 (AWS)"),
        BandDefinition(1887, 1887, "UMTS Band 4 (AWS)"),
        BandDefinition(1912, 1912, "UMTS Band 4 (AWS)"),
        BandDefinition(1937, 1937, "UMTS Band 4 (AWS)"),
        BandDefinition(1962, 1962, "UMTS Band 4 (AWS)"),
        BandDefinition(1987, 1987, "UMTS Band 4 (AWS)"),
        BandDefinition(2012, 2012, "UMTS Band 4 (AWS)"),
        BandDefinition(2037, 2037, "UMTS Band 4 (AWS)"),
        BandDefinition(2062, 2062, "UMTS Band 4 (AWS)"),
        BandDefinition(2087, 2087, "UMTS Band 4 (AWS)"),
        BandDefinition(4357, 4458, "UMTS Band 5 (850)"),
        BandDefinition(1007, 1007, "UMTS Band 5 (850)"),
        BandDefinition(1012, 1012, "UMTS Band 5 (850)"),
        BandDefinition(1032, 1032, "UMTS Band 5 (850)"),
        BandDefinition(1037, 1037, "UMTS Band 5 (850)"),
        BandDefinition(1062, 1062, "UMTS Band 5 (850)"),
        BandDefinition(1087, 1087, "UMTS Band 5 (850)"),
        BandDefinition(4387, 4413, "UMTS Band 6 (800)"),
        BandDefinition(1037, 1037, "UMTS Band 6 (800)"),
        BandDefinition(1062, 1062, "UMTS Band 6 (800)"),
        BandDefinition(2237, 2563, "UMTS Band 7 (2600)"),
        BandDefinition(2587, 2587, "UMTS Band 7 (2600)"),
        BandDefinition(2612, 2612, "UMTS Band 7 (2600)"),
        BandDefinition(2637, 2637, "UMTS Band 7 (2600)"),
        BandDefinition(2662, 2662, "UMTS Band 7 (2600)"),
        BandDefinition(2687, 2687, "UMTS Band 7 (2600)"),
        BandDefinition(2712, 2712, "UMTS Band 7 (2600)"),
        BandDefinition(2737, 2737, "UMTS Band 7 (2600)"),
        BandDefinition(2762, 2762, "UMTS Band 7 (2600)"),
        BandDefinition(2787, 2787, "UMTS Band 7 (2600)"),
        BandDefinition(2812, 2812, "UMTS Band 7 (2600)"),
        BandDefinition(2837, 2837, "UMTS Band 7 (2600)"),
        BandDefinition(2862, 2862, "UMTS Band 7 (2600)"),
        BandDefinition(2887, 2887, "UMTS Band 7 (2600)"),
        BandDefinition(2912, 2912, "UMTS Band 7 (2600)"),
        BandDefinition(2937, 3088, "UMTS Band 8 (900)"),
        BandDefinition(9237, 9387, "UMTS Band 9 (1700)"),
        BandDefinition(3112, 3388, "UMTS Band 10 (AWS Extended)"),
        BandDefinition(3412, 3412, "UMTS Band 10 (AWS Extended)"),
        BandDefinition(3437, 3437, "UMTS Band 10 (AWS Extended)"),
        BandDefinition(3462, 3462, "UMTS Band 10 (AWS Extended)"),
        BandDefinition(3487, 3487, "UMTS Band 10 (AWS Extended)"),
        BandDefinition(3512, 3512, "UMTS Band 10 (AWS Extended)"),
        BandDefinition(3537, 3537, "UMTS Band 10 (AWS Extended)"),
        BandDefinition(3562, 3562, "UMTS Band 10 (AWS Extended)"),
        BandDefinition(3587, 3587, "UMTS Band 10 (AWS Extended)"),
        BandDefinition(3612, 3612, "UMTS Band 10 (AWS Extended)"),
        BandDefinition(3637, 3637, "UMTS Band 10 (AWS Extended)"),
        BandDefinition(3662, 3662, "UMTS Band 10 (AWS Extended)"),
        BandDefinition(3687, 3687, "UMTS Band 10 (AWS Extended)"),
        BandDefinition(3712, 3787, "UMTS Band 11 (1500)"),
        BandDefinition(3842, 3903, "UMTS Band 12 (700a)"),
        BandDefinition(3932, 3932, "UMTS Band 12 (700a)"),
        BandDefinition(3957, 3957, "UMTS Band 12 (700a)"),
        BandDefinition(3962, 3962, "UMTS Band 12 (700a)"),
        BandDefinition(3987, 3987, "UMTS Band 12 (700a)"),
        BandDefinition(3992, 3992, "UMTS Band 12 (700a)"),
        BandDefinition(4017, 4043, "UMTS Band 13 (700c)"),
        BandDefinition(4067, 4067, "UMTS Band 13 (700c)"),
        BandDefinition(4092, 4092, "UMTS Band 13 (700c)"),
        BandDefinition(4117, 4143, "UMTS Band 14 (700)"),
        BandDefinition(4167, 4167, "UMTS Band 14 (700)"),
        BandDefinition(4192, 4192, "UMTS Band 14 (700)"),
        BandDefinition(712, 763, "UMTS Band 19 (800)"),
        BandDefinition(787, 787, "UMTS Band 19 (800)"),
        BandDefinition(812, 812, "UMTS Band 19 (800)"),
        BandDefinition(837, 837, "UMTS Band 19 (800)"),
        BandDefinition(4512, 4638, "UMTS Band 20 (800 DD)"),
        BandDefinition(862, 912, "UMTS Band 21 (1500)"),
        BandDefinition(4662, 5038, "UMTS Band 22 (3500)"),
        BandDefinition(5112, 5413, "UMTS Band 25 (1900+)"),
        BandDefinition(6292, 6292, "UMTS Band 25 (1900+)"),
        BandDefinition(6317, 6317, "UMTS Band 25 (1900+)"),
        BandDefinition(6342, 6342, "UMTS Band 25 (1900+)"),
        BandDefinition(6367, 6367, "UMTS Band 25 (1900+)"),
        BandDefinition(6392, 6392, "UMTS Band 25 (1900+)"),
        BandDefinition(6417, 6417, "UMTS Band 25 (1900+)"),
        BandDefinition(6442, 6442, "UMTS Band 25 (1900+)"),
        BandDefinition(6467, 6467, "UMTS Band 25 (1900+)"),
        BandDefinition(6492, 6492, "UMTS Band 25 (1900+)"),
        BandDefinition(6517, 6517, "UMTS Band 25 (1900+)"),
        BandDefinition(6542, 6542, "UMTS Band 25 (1900+)"),
        BandDefinition(6567, 6567, "UMTS Band 25 (1900+)"),
        BandDefinition(6592, 6592, "UMTS Band 25 (1900+)"),
        BandDefinition(5762, 5913, "UMTS Band 26 (850+)"),
        BandDefinition(5937, 5937, "UMTS Band 26 (850+)"),
        BandDefinition(5962, 5962, "UMTS Band 26 (850+)"),
        BandDefinition(5987, 5987, "UMTS Band 26 (850+)"),
        BandDefinition(5992, 5992, "UMTS Band 26 (850+)"),
        BandDefinition(6012, 6012, "UMTS Band 26 (850+)"),
        BandDefinition(6017, 6017, "UMTS Band 26 (850+)"),
        BandDefinition(6037, 6037, "UMTS Band 26 (850+)"),
        BandDefinition(6042, 6042, "UMTS Band 26 (850+)"),
        BandDefinition(6062, 6062, "UMTS Band 26 (850+)"),
        BandDefinition(6067, 6067, "UMTS Band 26 (850+)"),
        BandDefinition(6087, 6087, "UMTS Band 26 (850+)"),
        BandDefinition(6617, 6813, "UMTS Band 32 (1500 SDL)"),
        BandDefinition(6837, 6837, "UMTS Band 32 (1500 SDL)"),
        BandDefinition(6862, 6862, "UMTS Band 32 (1500 SDL)"),
        BandDefinition(6887, 6887, "UMTS Band 32 (1500 SDL)"),
        BandDefinition(6912, 6912, "UMTS Band 32 (1500 SDL)"),
        BandDefinition(6937, 6937, "UMTS Band 32 (1500 SDL)"),
        BandDefinition(6962, 6962, "UMTS Band 32 (1500 SDL)"),
        BandDefinition(6987, 6987, "UMTS Band 32 (1500 SDL)"),
        BandDefinition(7012, 7012, "UMTS Band 32 (1500 SDL)"),
        BandDefinition(9504, 9596, "UMTS TDD Band A (1900)"),
        BandDefinition(10054, 10121, "UMTS TDD Band A (2000)"),
        BandDefinition(9254, 9546, "UMTS TDD Band B (1850)"),
        BandDefinition(9654, 9946, "UMTS TDD Band B (1930)"),
        BandDefinition(9554, 9646, "UMTS TDD Band C (1910)"),
        BandDefinition(12854, 13096, "UMTS TDD Band D (2600)"),
        BandDefinition(2112, 2112, "UMTS TDD Band D (2600)"),
        BandDefinition(2137, 2137, "UMTS TDD Band D (2600)"),
        BandDefinition(2162, 2162, "UMTS TDD Band D (2600)"),
        BandDefinition(2187, 2187, "UMTS TDD Band D (2600)"),
        BandDefinition(2212, 2212, "UMTS TDD Band D (2600)"),
        BandDefinition(2237, 2237, "UMTS TDD Band D (2600)"),
        BandDefinition(2262, 2262, "UMTS TDD Band D (2600)"),
        BandDefinition(2287, 2287, "UMTS TDD Band D (2600)"),
        BandDefinition(2312, 2312, "UMTS TDD Band D (2600)"),
        BandDefinition(2337, 2337, "UMTS TDD Band D (2600)"),
        BandDefinition(11504, 11996, "UMTS TDD Band E (2300)"),
        BandDefinition(9404, 9596, "UMTS TDD Band F (1880)")
    )

    /**
     * 4G (LTE) bands by EARFCN range
     */
    private val BANDS_4G = listOf(
        BandDefinition(0, 599, "LTE Band 1 (2100)"),
        BandDefinition(600, 1199, "LTE Band 2 (1900)"),
        BandDefinition(1200, 1949, "LTE Band 3 (1800)"),
        BandDefinition(1950, 2399, "LTE Band 4 (1700)"),
        BandDefinition(2400, 2649, "LTE Band 5 (850)"),
        BandDefinition(2750, 3449, "LTE Band 7 (2600)"),
        BandDefinition(3450, 3799, "LTE Band 8 (900)"),
        BandDefinition(3800, 4149, "LTE Band 9"),
        BandDefinition(4150, 4749, "LTE Band 10"),
        BandDefinition(4750, 4949, "LTE Band 11 (1500)"),
        BandDefinition(5010, 5179, "LTE Band 12 (700)"),
        BandDefinition(5180, 5279, "LTE Band 13 (700)"),
        BandDefinition(5280, 5379, "LTE Band 14 (700)"),
        BandDefinition(5730, 5849, "LTE Band 17 (700)"),
        BandDefinition(5850, 5999, "LTE Band 18 (850)"),
        BandDefinition(6000, 6149, "LTE Band 19 (850)"),
        BandDefinition(6150, 6449, "LTE Band 20 (800)"),
        BandDefinition(6450, 6599, "LTE Band 21 (1500)"),
        BandDefinition(6600, 7399, "LTE Band 22"),
        BandDefinition(7700, 8039, "LTE Band 24 (1600)"),
        BandDefinition(8040, 8689, "LTE Band 25 (1900)"),
        BandDefinition(8690, 9039, "LTE Band 26 (850)"),
        BandDefinition(9040, 9209, "LTE Band 27"),
        BandDefinition(9210, 9659, "LTE Band 28 (700)"),
        BandDefinition(9660, 9769, "LTE Band 29 (700)"),
        BandDefinition(9770, 9869, "LTE Band 30 (2300)"),
        BandDefinition(9870, 9919, "LTE Band 31 (450)"),
        BandDefinition(9920, 10359, "LTE Band 32 (1500)"),
        BandDefinition(36000, 36199, "LTE Band 33"),
        BandDefinition(36200, 36349, "LTE Band 34 (2000)"),
        BandDefinition(36350, 36949, "LTE Band 35"),
        BandDefinition(36950, 37549, "LTE Band 36"),
        BandDefinition(37550, 37749, "LTE Band 37 (1900)"),
        BandDefinition(37750, 38249, "LTE Band 38 (2600)"),
        BandDefinition(38250, 38649, "LTE Band 39 (1900)"),
        BandDefinition(38650, 39649, "LTE Band 40 (2300)"),
        BandDefinition(39650, 41589, "LTE Band 41 (2500)"),
        BandDefinition(41590, 43589, "LTE Band 42 (3500)"),
        BandDefinition(43590, 45589, "LTE Band 43 (3700)"),
        BandDefinition(45590, 46589, "LTE Band 44"),
        BandDefinition(46590, 46789, "LTE Band 45"),
        BandDefinition(46790, 54539, "LTE Band 46 (5200)"),
        BandDefinition(54540, 55239, "LTE Band 47 (5900)"),
        BandDefinition(55240, 56739, "LTE Band 48 (3500)"),
        BandDefinition(56740, 58239, "LTE Band 49"),
        BandDefinition(58240, 59089, "LTE Band 50 (1500)"),
        BandDefinition(59090, 59139, "LTE Band 51 (1500)"),
        BandDefinition(59140, 60139, "LTE Band 52"),
        BandDefinition(60140, 60254, "LTE Band 53 (2400)"),
        BandDefinition(65536, 66435, "LTE Band 65 (2100)"),
        BandDefinition(66436, 67335, "LTE Band 66 (1700)"),
        BandDefinition(67336, 67535, "LTE Band 67 (700)"),
        BandDefinition(67536, 67835, "LTE Band 68"),
        BandDefinition(67836, 68335, "LTE Band 69 (2600)"),
        BandDefinition(68336, 68585, "LTE Band 70 (1700)"),
        BandDefinition(68586, 68935, "LTE Band 71 (600)"),
        BandDefinition(68936, 68985, "LTE Band 72 (450)"),
        BandDefinition(68986, 69035, "LTE Band 73 (450)"),
        BandDefinition(69036, 69465, "LTE Band 74 (1500)"),
        BandDefinition(69466, 70315, "LTE Band 75 (1500)"),
        BandDefinition(70316, 70365, "LTE Band 76 (1500)"),
        BandDefinition(70366, 70545, "LTE Band 85 (700)"),
        BandDefinition(70546, 70595, "LTE Band 87 (410)"),
        BandDefinition(70596, 70645, "LTE Band 88 (410)")
    )

    /**
     * 5G NR bands by NR Absolute Radio Frequency Channel Number (NRARFCN) range
     */
    private val BANDS_5G = listOf(
        BandDefinition(422000, 434000, "5G n1 (2100)"),
        BandDefinition(386000, 398000, "5G n2 (1900 PCS)"),
        BandDefinition(361000, 376000, "5G n3 (1800)"),
        BandDefinition(173800, 178800, "5G n5 (850)"),
        BandDefinition(524000, 538000, "5G n7 (2600)"),
        BandDefinition(185000, 192000, "5G n8 (900 GSM)"),
        BandDefinition(145800, 149200, "5G n12 (700 a)"),
        BandDefinition(149200, 151200, "5G n13 (700 c)"),
        BandDefinition(151600, 153600, "5G n14 (700 PS)"),
        BandDefinition(172000, 175000, "5G n18 (800 Lower)"),
        BandDefinition(158200, 164200, "5G n20 (800)"),
        BandDefinition(305000, 311800, "5G n24 (1600 L)"),
        BandDefinition(386000, 399000, "5G n25 (1900+)"),
        BandDefinition(171800, 178800, "5G n26 (850+)"),
        BandDefinition(151600, 160600, "5G n28 (700 APT)"),
        BandDefinition(143400, 145600, "5G n29 (700 d)"),
        BandDefinition(470000, 472000, "5G n30 (2300 WCS)"),
        BandDefinition(92500, 93500, "5G n31 (450)"),
        BandDefinition(402000, 405000, "5G n34 (TD 2000)"),
        BandDefinition(514000, 524000, "5G n38 (TD 2600)"),
        BandDefinition(376000, 384000, "5G n39 (TD 1900+)"),
        BandDefinition(460000, 480000, "5G n40 (TD 2300)"),
        BandDefinition(499200, 537999, "5G n41 (TD 2600+)"),
        BandDefinition(743334, 795000, "5G n46 (TD Unlicensed)"),
        BandDefinition(790334, 795000, "5G n47 (TD V2X)"),
        BandDefinition(286400, 303400, "5G n50 (TD 1500+)"),
        BandDefinition(285400, 286400, "5G n51 (TD 1500-)"),
        BandDefinition(496700, 499000, "5G n53 (TD 2500)"),
        BandDefinition(334000, 335000, "5G n54 (TD 1700)"),
        BandDefinition(434001, 440000, "5G n65 (2100+)"),
        BandDefinition(422000, 440000, "5G n66 (AWS)"),
        BandDefinition(147600, 151600, "5G n67 (700 EU)"),
        BandDefinition(150600, 156600, "5G n68 (700 ME)"),
        BandDefinition(399000, 404000, "5G n70 (AWS-4)"),
        BandDefinition(123400, 130400, "5G n71 (600)"),
        BandDefinition(92200, 93200, "5G n72 (450 PMR/PAMR)"),
        BandDefinition(295000, 303600, "5G n74 (L-band)"),
        BandDefinition(286400, 303400, "5G n75 (L 1500+)"),
        BandDefinition(285400, 286400, "5G n76 (DL 1500-)"),
        BandDefinition(653334, 680000, "5G n77 (TD 3700)"),
        BandDefinition(620000, 653333, "5G n78 (TD 3500)"),
        BandDefinition(693334, 733333, "5G n79 (TD 4900)"),
        BandDefinition(145600, 149200, "5G n85 (700 a+)"),
        BandDefinition(84000, 85000, "5G n87 (410)"),
        BandDefinition(84400, 85400, "5G n88 (410+)"),
        BandDefinition(499200, 538000, "5G n90 (TD 2600+)"),
        BandDefinition(285400, 286400, "5G n91 (FD 1500-)"),
        BandDefinition(286400, 303400, "5G n92 (FD 1500+)"),
        BandDefinition(285400, 286400, "5G n93 (FD 1500-)"),
        BandDefinition(286400, 303400, "5G n94 (FD 1500+)"),
        BandDefinition(795000, 875000, "5G n96 (6Ghz)"),
        BandDefinition(183880, 185000, "5G n100 (RMR 900)"),
        BandDefinition(380000, 382000, "5G n101 (RMR 1900)"),
        BandDefinition(795000, 828333, "5G n102 (Lower 6GHz)"),
        BandDefinition(828334, 875000, "5G n104 (7GHz)"),
        BandDefinition(122400, 130400, "5G n105 (APT 600)"),
        BandDefinition(187000, 188000, "5G n106 (900)"),
        BandDefinition(286400, 303400, "5G n109 (1500)"),
        BandDefinition(286400, 287000, "5G n110 (1500-)"),
        BandDefinition(434000, 440000, "5G n256 (NTN 2000+)"),
        BandDefinition(305000, 311800, "5G n255 (NTN 1600+)"),
        BandDefinition(496700, 500000, "5G n254 (NTN 2500)"),
        BandDefinition(436000, 440000, "5G n252 (NTN 2000)")
    )

    /**
     * Calculates the band for a given 2G ARFCN
     * @param arfcn The ARFCN to calculate the band for
     * @return The band as a formatted string
     */
    private fun calculate2GBand(arfcn: Int): String {
        // The empty result from findBand is replaced here, so callers of calculateBand get "" only
        // for a rejected channel or technology and "Unknown" for a channel outside every 2G range.
        return findBand(arfcn, BANDS_2G).ifEmpty { "Unknown" }
    }

    /**
     * Calculates the band for a given 3G UARFCN
     * @param uarfcn The UARFCN to calculate the band for
     * @return The band as a formatted string
     */
    private fun calculate3GBand(uarfcn: Int): String {
        // An unmatched 3G channel becomes "Unknown" rather than an empty string.
        return findBand(uarfcn, BANDS_3G).ifEmpty { "Unknown" }
    }

    /**
     * Calculates the band for a given 4G EARFCN
     * @param earfcn The EARFCN to calculate the band for
     * @return The band as a formatted string
     */
    private fun calculate4GBand(earfcn: Int): String {
        // An unmatched 4G channel becomes "Unknown" rather than an empty string.
        return findBand(earfcn, BANDS_4G).ifEmpty { "Unknown" }
    }

    /**
     * Calculates the band for a given 5G NRARFCN
     * @param nrarfcn The NRARFCN to calculate the band for
     * @return The band as a formatted string
     */
    private fun calculate5GBand(nrarfcn: Int): String {
        // An unmatched 5G channel becomes "Unknown" rather than an empty string.
        return findBand(nrarfcn, BANDS_5G).ifEmpty { "Unknown" }
    }

    /**
     * Finds the band name for a given channel in the provided frequency data
     * @param channel The channel number (ARFCN/UARFCN/EARFCN/NRARFCN) to find the band for
     * @param bands The list of band definitions to search in
     * @return The band name as a string, or empty string if no match is found
     */
    private fun findBand(channel: Int, bands: List<BandDefinition>): String {
        // Find all matching bands
        val matchingBands = bands.filter { channel in it.min..it.max }

        // Overlapping tables can match one channel several times, so all matches are joined with "
        // | ", narrowest range first. sortedBy is stable, so equal widths keep table order. For 3G
        // channel 1037, the two single-channel entries give "UMTS Band 5 (850) | UMTS Band 6
        // (800)". For 5G channel 430000, n1 (width 12000) comes before n66 (width 18000).
        return when {
            // No matching bands
            matchingBands.isEmpty() -> ""
            // Single matching band
            matchingBands.size == 1 -> matchingBands.single().name
            // Multiple matching bands - join with separator
            else -> matchingBands
                .sortedBy { it.max - it.min } // Sort by range width (most specific first)
                .joinToString(" | ") { it.name }
        }
    }

    /**
     * Calculates the band for the given technology and channel.
     *
     * @param freq The channel number (ARFCN/UARFCN/EARFCN/NRARFCN)
     * @param rat The technology string (e.g., "2G", "3G", "4G", "5G", "GSM", "UMTS", "LTE", "NR")
     * @return The band name or empty string if unknown
     */
    fun calculateBand(freq: Int?, rat: String?): String {
        // A null, zero or negative channel returns an empty string before any table is searched,
        // so no band is ever reported for channel 0 through this entry point.
        if (freq == null || freq <= 0) return ""

        // Matching ignores case, and Kotlin's uppercase() does not depend on the device locale, so
        // "lte" and "Lte" both map to 4G. A null or unrecognised technology gives "", never
        // "Unknown".
        return when (rat?.uppercase()) {
            "2G", "GSM" -> calculate2GBand(freq)
            "3G", "UMTS", "WCDMA" -> calculate3GBand(freq)
            "4G", "LTE" -> calculate4GBand(freq)
            "5G", "NR" -> calculate5GBand(freq)
            else -> ""
        }
    }

    /**
     * Gets the list of 2G (GSM) band names
     */
    fun get2GBandNames(): List<String> = BANDS_2G.map { it.name }.distinct().sorted()

    /**
     * Gets the list of 3G (UMTS) band names
     */
    fun get3GBandNames(): List<String> = BANDS_3G.map { it.name }.distinct().sorted()

    /**
     * Gets the list of 4G (LTE) band names
     */
    fun get4GBandNames(): List<String> = BANDS_4G.map { it.name }.distinct().sorted()

    /**
     * Gets the list of 5G (NR) band names
     */
    fun get5GBandNames(): List<String> = BANDS_5G.map { it.name }.distinct().sorted()

    /**
     * Gets the combined list of all band names across all technologies
     */
    fun getAllBandNames(): List<String> = get2GBandNames() + get3GBandNames() + get4GBandNames() + get5GBandNames()

    /**
     * Gets band names for specific scanner model based on its supported technologies
     * @param scannerModel The scanner model to get bands for
     * @return List of band names supported by the scanner
     */
    fun getBandNamesForScanner(scannerModel: ScannerModel?): List<String> {
        // Modes other than the four single-technology ones are dropped. A scanner whose modes are
        // all of that kind produces an empty list, which getBandNamesForTechnologies treats as
        // "all bands".
        val supportedTechnologies = scannerModel?.supportedScanModes?.mapNotNull { scanMode ->
            when (scanMode) {
                // These strings must be ones getBandNamesForTechnologies recognises, or the mode
                // contributes no names.
                BandScanMode.ONLY_2G -> "2G"
                BandScanMode.ONLY_3G -> "3G"
                BandScanMode.ONLY_4G -> "4G"
                BandScanMode.ONLY_5G -> "5G"
                else -> null
            }
        }
        // A null model gives a null list here, which also falls through to the full list of band
        // names.
        return getBandNamesForTechnologies(supportedTechnologies)
    }

    /**
     * Gets band names for specific technologies
     * @param technologies List of technology strings (e.g., "2G", "4G", "5G")
     * @return List of band names for the specified technologies
     */
    fun getBandNamesForTechnologies(technologies: List<String>?): List<String> {
        // A null or empty list means "no restriction" and yields every band name. A non-empty list
        // that names no known technology yields an empty list instead.
        if (technologies.isNullOrEmpty()) {
            // Every technology's names are listed, each technology's block sorted on its own.
            return getAllBandNames()
        }

        // Convertir a mayúsculas para consistencia
        val upperTechnologies = technologies.map { it.uppercase() }
        
        // Output order is fixed as 2G, 3G, 4G, 5G whatever order the input uses. Each technology
        // is added at most once, so ["2G", "GSM"] does not duplicate the GSM names.
        return buildList {
            // Each group is sorted as plain strings, so "UMTS Band 10 (AWS Extended)" comes before
            // "UMTS Band 2 (1900)". The groups are concatenated, not merged into one sorted list.
            if (upperTechnologies.any { it == "2G" || it == "GSM" }) {
                addAll(get2GBandNames())
            }
            // "WCDMA" is accepted only for 3G, matching calculateBand.
            if (upperTechnologies.any { it == "3G" || it == "UMTS" || it == "WCDMA" }) {
                addAll(get3GBandNames())
            }
            // "LTE" is an alias of "4G", as in calculateBand.
            if (upperTechnologies.any { it == "4G" || it == "LTE" }) {
                addAll(get4GBandNames())
            }
            // "NR" is an alias of "5G", as in calculateBand.
            if (upperTechnologies.any { it == "5G" || it == "NR" }) {
                addAll(get5GBandNames())
            }
        }
    }

    /**
     * Gets band names for scanner by model name
     * @param scannerName The scanner model name
     * @return List of band names supported by the scanner, or an empty list for an unknown name
     */
    fun getBandNamesForScanner(scannerName: String): List<String> {
        // Only IllegalArgumentException from the enum lookup is caught. Other exceptions
        // propagate.
        return try {
            // The name is upper-cased before the enum lookup, so a lower-case model name still
            // resolves, but only if the constants are declared in upper case.
            val scannerModel = ScannerModel.valueOf(scannerName.uppercase())
            getBandNamesForScanner(scannerModel)
        } catch (e: IllegalArgumentException) {
            // An unknown name gives an empty list, unlike a null model in the other overload,
            // which gives every band.
            emptyList()
        }
    }
}
