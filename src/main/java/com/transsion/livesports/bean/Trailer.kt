/*
 * Parcelable pair of a nullable cover Image and a nullable URL.
 */
package com.transsion.livesports.bean

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class Trailer(
    var cover: Image? = null,
    var url: String? = null,

    ) : Parcelable
