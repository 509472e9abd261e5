package com.transsion.livesports.detail.bean.api

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 视频关联的关联主体信息
 *
 * @param subjectId 主体ID
 * @param subjectType 主体类型
 * @param title 影视标题
 * @param cover 封面图
 * @param corner 角标文案
 * @param ops ops
 * @param genre 分类
 * @param countryName 国家
 * @param durationSeconds 影视时长(单位：秒)
 */
@Keep
data class ApiVideoSubject(
    @SerializedName("subjectId") val subjectId: String? = null,
    @SerializedName("subjectType") val subjectType: Int? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("cover") val cover: ApiImage? = null,
    @SerializedName("corner") val corner: String? = null,
    @SerializedName("ops") val ops: String? = null,
    @SerializedName("genre") val genre: String? = null,
    @SerializedName("countryName") val countryName: String? = null,
    @SerializedName("durationSeconds") val durationSeconds: Long? = null
)
