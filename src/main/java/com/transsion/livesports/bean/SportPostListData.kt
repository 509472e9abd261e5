/*
 * Wraps a nullable list of post items so it can travel through a Parcel. writeToParcel emits a
 * presence flag, then the count, then each item through its own writeToParcel. The Parcel
 * constructor reverses this by reading the flag and count and passing each item to
 * SportPostListItem.CREATOR, so both sides must keep the same layout.
 */
package com.transsion.livesports.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class SportPostListData(
    val items: List<SportPostListItem>? = null
) : Parcelable {
    // A leading 0/1 flag marks a null list; otherwise the size and each item follow.
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) {
            null
        } else {
            // Example: a two-item list is written as 1, 2, then both items' fields; an empty list
            // writes 1, 0 and reads back as an empty list, not null.
            val size = parcel.readInt()
            ArrayList<SportPostListItem>(size).apply {
                repeat(size) { add(SportPostListItem.CREATOR.createFromParcel(parcel)) }
            }
        }
    )

    override fun writeToParcel(parcel: android.os.Parcel, flags: Int) {
        // The local copy lets the compiler smart-cast the property to non-null in the else branch.
        val items = items
        if (items == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(items.size)
            for (item in items) {
                item.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SportPostListData> {
        override fun createFromParcel(parcel: android.os.Parcel): SportPostListData {
            return SportPostListData(parcel)
        }

        override fun newArray(size: Int): Array<SportPostListData?> {
            return arrayOfNulls(size)
        }
    }
}
