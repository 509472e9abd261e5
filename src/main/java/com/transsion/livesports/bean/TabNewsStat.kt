/*
 * Holds nullable engagement counts for one item; each defaults to null, so an absent count stays
 * distinct from zero.
 */
package com.transsion.livesports.bean

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class TabNewsStat(
    val viewCount: Long? = null,
    val likeCount: Long? = null,
    val commentCount: Long? = null,
    val shareCount: Long? = null,
    val mediaViewCount: Long? = null,

) : Parcelable
