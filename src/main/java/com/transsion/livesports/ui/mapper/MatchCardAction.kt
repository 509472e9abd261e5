/*
 * Five fixed kinds of action a match card can show.
 */
package com.transsion.livesports.ui.mapper

enum class MatchCardAction { LIVE, DETAILS, RECAP, NOTIFY, SUBSCRIBED }
