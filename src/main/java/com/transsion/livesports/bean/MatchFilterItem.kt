/*
 * Describes one match filter: an id, a name, an icon URL, an all-matches flag and a deep link. It
 * writes these fields to a Parcel in a fixed order, and createFromParcel reads them back in that
 * same order.
 */
package com.transsion.livesports.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class MatchFilterItem(
    val filterId: String? = null,
    val name: String? = null,
    val iconUrl: String? = null,
    val isAllMatches: Boolean = false,
    val deepLink: String? = null
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(filterId)
        dest.writeString(name)
        dest.writeString(iconUrl)
        // The flag is stored as an Int, 1 for true and 0 for false; reading treats any nonzero
        // value as true.
        dest.writeInt(if (isAllMatches) 1 else 0)
        dest.writeString(deepLink)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<MatchFilterItem> {
        override fun createFromParcel(parcel: Parcel): MatchFilterItem = MatchFilterItem(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt() != 0,
            parcel.readString()
        )

        override fun newArray(size: Int): Array<MatchFilterItem?> = arrayOfNulls(size)
    }
}
