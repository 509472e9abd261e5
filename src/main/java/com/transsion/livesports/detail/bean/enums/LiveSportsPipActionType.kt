/*
 * Enumerates three action kinds that carry no string value or other data.
 */
package com.transsion.livesports.detail.bean.enums

enum class LiveSportsPipActionType {
    HOME,
    BACK,
    ICON
}
