/*
 * Holds a creator's uid, nickname and avatar, and writes them to a Parcel as three strings that
 * the CREATOR companion reads back in the same order to rebuild the object.
 */
package com.transsion.livesports.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class Creator(
    val uid: String? = null,
    val nickname: String? = null,
    val avatar: String? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(uid)
        dest.writeString(nickname)
        dest.writeString(avatar)
    }

    companion object CREATOR : Parcelable.Creator<Creator> {
        override fun createFromParcel(parcel: Parcel): Creator {
            // The reads must follow the write order uid, nickname, avatar, or the values land in
            // the wrong fields.
            return Creator(parcel.readString(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<Creator?> {
            return arrayOfNulls(size)
        }
    }
}
