/*
 * Two match card background styles: a live gradient or idle.
 */
package com.transsion.livesports.ui.mapper

enum class MatchCardBackground { LIVE_GRADIENT, IDLE }
