/*
 * Holds a playback URL and its type, and moves both through a Parcel as nullable strings.
 */
package com.transsion.livesports.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class PlayUrl(var playUrl: String? = null, var urlType: String? = null)  : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(playUrl)
        dest.writeString(urlType)
    }

    class PlayUrlCreator : Parcelable.Creator<PlayUrl> {
        /**
         * Reads the two strings in the order writeToParcel wrote them; swapping either side would
         * exchange playUrl and urlType.
         */
        override fun createFromParcel(parcel: Parcel): PlayUrl {
            return PlayUrl(
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<PlayUrl?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PlayUrl> = PlayUrlCreator()
    }
}
