/*
 * Describes one post entry with an optional cover Image and copies it field by field through a
 * Parcel. The cover is written behind a 0/1 presence flag and delegated to Image's own
 * writeToParcel. The constructor reads that flag and hands the parcel to Image.CREATOR at the same
 * position. SportPostListData builds these instances when it unpacks its list.
 */
package com.transsion.livesports.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class SportPostListItem(
    val postId: String? = null,
    val title: String? = null,
    val cover: Image? = null,
    val authorAvatarUrl: String? = null,
    val authorName: String? = null,
    val deepLink: String? = null,
    val ops: String? = null
) : Parcelable {
    /**
     * Reads mirror writeToParcel: two strings, then the cover flag and optional Image, then four
     * strings.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        // A leading 0/1 flag marks a null cover.
        if (parcel.readInt() == 0) null else Image.CREATOR.createFromParcel(parcel),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: android.os.Parcel, flags: Int) {
        parcel.writeString(postId)
        parcel.writeString(title)
        // The local copy allows a smart cast to non-null for the writeToParcel call below.
        val cover = cover
        if (cover == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The Image writes its own data here, so authorAvatarUrl is read back only after all
            // of it has been consumed.
            cover.writeToParcel(parcel, flags)
        }
        parcel.writeString(authorAvatarUrl)
        parcel.writeString(authorName)
        parcel.writeString(deepLink)
        parcel.writeString(ops)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SportPostListItem> {
        override fun createFromParcel(parcel: android.os.Parcel): SportPostListItem {
            return SportPostListItem(parcel)
        }

        override fun newArray(size: Int): Array<SportPostListItem?> {
            return arrayOfNulls(size)
        }
    }
}
