/*
 * Mutable, parcelable team record; scores are held as strings, and isWinner stays null unless it
 * is set.
 */
package com.transsion.livesports.bean

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class TeamInfo(
    var id: String? = null,
    var name: String? = null,
    var avatar: String? = null,
    var score: String? = null,
    var penaltyScore: String? = null,
    var isWinner: Boolean? = null,
) : Parcelable
