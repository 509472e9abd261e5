/*
 * Holds id, content and video strings and passes them through a Parcel, and FeedCreator reads them
 * in the order writeToParcel writes them.
 */
package com.transsion.livesports.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class Feed(
    var id: String? = null,
    var content: String? = null,
    var video: String? = null
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The Parcel string methods write a null and read it back as null.
        dest.writeString(id)
        dest.writeString(content)
        dest.writeString(video)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Feed> = FeedCreator()
    }

    class FeedCreator : Parcelable.Creator<Feed> {
        override fun createFromParcel(parcel: Parcel): Feed {
            return Feed(parcel.readString(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<Feed?> {
            return arrayOfNulls(size)
        }
    }
}
