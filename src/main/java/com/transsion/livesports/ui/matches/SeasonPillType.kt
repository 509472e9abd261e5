/*
 * Two pill kinds: the user's reminders or a single season.
 */
package com.transsion.livesports.ui.matches

enum class SeasonPillType { MY_REMINDERS, SEASON }
