/*
 * Enumerates unlock strategies keyed by integer codes.
 */
package com.transsion.player.longvideo.intercept

internal enum class UnlockStrategy(
    val code: Int,
) {
    AD_ONLY(1),
    MEMBER_ONLY(2),
    MEMBER_AND_AD(3),
    ;

    companion object {
        /**
         * Null or unmatched codes, such as 0, fall back to MEMBER_AND_AD.
         */
        fun fromCode(code: Int?): UnlockStrategy =
            entries.firstOrNull { code != null && it.code == code } ?: MEMBER_AND_AD
    }
}
