/*
 * Six kinds of second score line; NONE shows no extra line.
 */
package com.transsion.livesports.ui.mapper

enum class OperateScoreLine2Type {
    NONE,
    PENS,
    FT,
    FT_PENS,
    FINAL,
    RESULT
}
