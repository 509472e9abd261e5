package com.transsion.livesports.bean

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * 联赛信息实体类。
 */
@Keep
data class SpLeagueItem(
    // 联赛ID
    @SerializedName("id")
    val id: String? = null,
    // 联赛名称
    @SerializedName("name")
    val name: String? = null,

    /**
     * 联赛开始时间。
     */
    @SerializedName("startTime")
    val startTime: String? = null,

    /**
     * 联赛结束时间。
     */
    @SerializedName("endTime")
    val endTime: String? = null,
)
