package helper

/**
 * Decides whether the signature pad holds enough marks to count as a signature.
 *
 * Mostly-transparent pixels are not ink, nor are very light ones. At least [MIN_COVERAGE]
 * of the pad must be ink.
 */
object SignatureInk {

    const val MIN_COVERAGE = 0.0025

    fun inkPixels(pixels: IntArray): Int = pixels.count { isInk(it) }

    private fun isInk(argb: Int): Boolean {
        // ushr keeps alpha in 0..255, while shr would make opaque pixels negative.
        val alpha = argb ushr 24
        if (alpha < 128) return false
        val red = (argb shr 16) and 0xff
        val green = (argb shr 8) and 0xff
        val blue = argb and 0xff
        return (red + green + blue) / 3 < 200
    }

    /**
     * An empty pad never passes. A 400×250 pad needs 250 ink pixels.
     */
    fun enough(ink: Int, total: Int): Boolean = total > 0 && ink.toDouble() / total >= MIN_COVERAGE
}
