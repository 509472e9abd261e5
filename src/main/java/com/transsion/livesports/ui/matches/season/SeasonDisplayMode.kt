/*
 * Lists the two season display modes: NESTED and STANDALONE.
 */
package com.transsion.livesports.ui.matches.season

enum class SeasonDisplayMode {
    NESTED,

    STANDALONE,
}
