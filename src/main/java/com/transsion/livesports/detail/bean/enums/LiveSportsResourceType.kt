/*
 * Maps resource type strings to enum entries; fromValue returns null when no entry's value matches
 * exactly.
 */
package com.transsion.livesports.detail.bean.enums

enum class LiveSportsResourceType(val value: String) {
    LIVE_SOURCE("MRETypeLiveSource"),
    REPLY("MRETypeReply"),
    HIGHLIGHTS("MRETypeHighlights");

    companion object {
        fun fromValue(value: String): LiveSportsResourceType? = entries.firstOrNull { it.value == value }
    }
}
