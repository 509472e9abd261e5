/*
 * Maps raw row-type strings to enum constants and classifies a raw type string in three ways:
 * whether it is a tab operating type, whether it is a subject or grid subject, and whether it is
 * single-span. Lookups go through the constants' string values, not their enum names.
 */
package com.transsion.livesports.bean

enum class PostItemType(val value: String) {
    CUSTOM("CUSTOM"),
    SPORT_LIVE("SPORT_LIVE"),
    BANNER_AD("BANNER_AD"),
    SPORT_NEWS("SPORT_NEWS"),
    SPORT_POST_LIST("SPORT_POST_LIST"),
    SUBJECT("SUBJECT"),
    GRID_SUBJECT("GRID_SUBJECT"),
    FEEDS_TITLE("FEEDS_TITLE"),
    ECOMMERCE("ECOMMERCE"),
    UNKNOWN("UNKNOWN");

    companion object {
        /**
         * Tab列表运营数据中需要处理的itemType集合。
         */
        val TAB_OPERATING_API_TYPES: Set<PostItemType> = setOf(
            CUSTOM, SPORT_LIVE, SPORT_POST_LIST
        )

        /**
         * Scans every entry and compares strings exactly, so "custom" in lower case returns null
         * rather than CUSTOM.
         */
        fun fromValue(value: String): PostItemType? {
            for (type in entries) {
                if (type.value == value) {
                    return type
                }
            }
            return null
        }

        fun isTabOperatingType(typeValue: String?): Boolean {
            if (typeValue == null) {
                return false
            }
            // Strings with no matching constant return false, and "UNKNOWN" resolves to a constant
            // that is not in the set, so both count as non-operating.
            val type = fromValue(typeValue) ?: return false
            return TAB_OPERATING_API_TYPES.contains(type)
        }

        fun isSubjectOrGridSubject(typeValue: String?): Boolean {
            return typeValue == SUBJECT.value || typeValue == GRID_SUBJECT.value
        }

        /** Only subject cells take one of the feed grid's two columns; every other row is full width. */
        fun isSingleSpan(typeValue: String?): Boolean = typeValue == SUBJECT.value

    }
}
