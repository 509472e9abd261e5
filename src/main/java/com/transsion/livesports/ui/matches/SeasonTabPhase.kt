/*
 * Four load states of the season tab, from first load to result.
 */
package com.transsion.livesports.ui.matches

enum class SeasonTabPhase { InitialLoading, Ready, Empty, Error }
