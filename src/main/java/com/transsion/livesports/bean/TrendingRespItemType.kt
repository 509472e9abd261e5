/*
 * Numeric codes stored in TrendingRespItem.type: 1 for subject, 2 for playlist.
 */
package com.transsion.livesports.bean

enum class TrendingRespItemType(val value: Int) {
    SUBJECT(1),
    PLAY_LIST(2);

}
