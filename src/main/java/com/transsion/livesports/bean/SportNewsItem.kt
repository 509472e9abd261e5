/*
 * Holds one sports news entry as six nullable strings and copies it into an Android Parcel and
 * back. writeToParcel writes the fields in declaration order, and the Parcel constructor reads
 * them back in that same order. CREATOR is the factory the platform calls to rebuild instances.
 */
package com.transsion.livesports.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class SportNewsItem(
    val id: String? = null,
    val title: String? = null,
    val thumbnailUrl: String? = null,
    val viewCount: String? = null,
    val publishTime: String? = null,
    val deepLink: String? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Each string's position must match the secondary constructor exactly, because reordering
     * either side puts values into the wrong properties.
     */
    override fun writeToParcel(parcel: android.os.Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(thumbnailUrl)
        parcel.writeString(viewCount)
        parcel.writeString(publishTime)
        parcel.writeString(deepLink)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR yields the static CREATOR field that the Parcelable contract
     * looks up.
     */
    companion object CREATOR : Parcelable.Creator<SportNewsItem> {
        override fun createFromParcel(parcel: android.os.Parcel): SportNewsItem {
            return SportNewsItem(parcel)
        }

        override fun newArray(size: Int): Array<SportNewsItem?> {
            return arrayOfNulls(size)
        }
    }
}
