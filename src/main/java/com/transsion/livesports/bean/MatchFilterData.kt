/*
 * Wraps an optional list of MatchFilterItem and writes it as 0 for null, or as 1, the size and
 * each item's own fields. createFromParcel reads the same layout back. An empty list round-trips
 * as 1 and 0, so it stays distinct from null.
 */
package com.transsion.livesports.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class MatchFilterData(
    val items: List<MatchFilterItem>? = null
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Presence flag, then size and each item written in place
        val items = items
        if (items == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(items.size)
            for (item in items) {
                item.writeToParcel(dest, flags)
            }
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<MatchFilterData> {
        override fun createFromParcel(parcel: Parcel): MatchFilterData {
            val items = if (parcel.readInt() == 0) {
                null
            } else {
                val size = parcel.readInt()
                ArrayList<MatchFilterItem>(size).apply {
                    // Each MatchFilterItem read consumes exactly the five fields its writeToParcel
                    // wrote, which keeps the next item aligned.
                    repeat(size) { add(MatchFilterItem.CREATOR.createFromParcel(parcel)) }
                }
            }
            return MatchFilterData(items)
        }

        override fun newArray(size: Int): Array<MatchFilterData?> = arrayOfNulls(size)
    }
}
