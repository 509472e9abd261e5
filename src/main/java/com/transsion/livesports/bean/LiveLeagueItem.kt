/*
 * Holds one league entry (a tag, an optional image and an id) and makes it Parcelable by hand, so
 * the fields must be written and read back in the same order.
 */
package com.transsion.livesports.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class LiveLeagueItem(
    @SerializedName("NameTag")
    var nameTag: String? = null,
    var image: Image? = null,
    var leagueId: String? = null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LiveLeagueItem> {
            // A 0 flag means no image bytes follow, so the reader skips straight to leagueId.
            override fun createFromParcel(parcel: Parcel) = LiveLeagueItem(
                parcel.readString(),
                if (parcel.readInt() == 0) null else Image.CREATOR.createFromParcel(parcel),
                parcel.readString(),
            )

            override fun newArray(size: Int) = arrayOfNulls<LiveLeagueItem>(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(nameTag)
        // The 0/1 marker tells createFromParcel whether to read an image; without it, leagueId
        // would be read from the wrong position.
        if (image == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            image?.writeToParcel(dest, flags)
        }
        dest.writeString(leagueId)
    }
}
