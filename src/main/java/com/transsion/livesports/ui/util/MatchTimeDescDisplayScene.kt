package com.transsion.livesports.ui.util

/** 比赛时间描述的展示场景 */
enum class MatchTimeDescDisplayScene {
    /** 详情页 */
    DETAIL,

    /** 列表 */
    LIST
}
