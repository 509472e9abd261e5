package offsets

object OffsetInterpolator {
    /**
     * The list's translation for a banner reveal of [scale] (0 collapsed, 1 expanded): the top it
     * should have, baseTopMargin + travelDistance × scale, less the margin it already has.
     */
    fun interpolate(scale: Float, baseTopMargin: Int, travelDistance: Int, currentMargin: Int): Float =
        baseTopMargin + travelDistance * scale - currentMargin
}
