package indicator

/** Where the tab indicator starts, as a margin from the container's start padding edge. */
object TabIndicatorCalculator {
    fun calculateMarginStart(
        containerWidth: Int,
        tabStart: Int,
        tabEnd: Int,
        paddingStart: Int,
        paddingEnd: Int,
        isRtl: Boolean,
    ): Int = if (isRtl) containerWidth - tabEnd - paddingEnd else tabStart - paddingStart
}
