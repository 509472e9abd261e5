/*
 * Maps sport name strings to enum entries; fromValue returns null for unmatched or differently
 * cased names.
 */
package com.transsion.livesports.detail.bean.enums

enum class LiveSportsSportType(val value: String) {
    FOOTBALL("football"),
    BASKETBALL("basketball"),
    CRICKET("cricket");

    companion object {
        fun fromValue(value: String): LiveSportsSportType? = entries.firstOrNull { it.value == value }
    }
}
