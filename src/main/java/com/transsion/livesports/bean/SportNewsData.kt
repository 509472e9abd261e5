/*
 * Pairs a nullable list of news items with a deep link string and makes them Parcelable by hand.
 * writeToParcel and CREATOR must use the same order: presence flag, count, each item, then the
 * link.
 */
package com.transsion.livesports.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class SportNewsData(
    val items: List<SportNewsItem>? = null,
    val allDeepLink: String? = null
): Parcelable {

    override fun describeContents() = 0

    // Items are written as a presence flag, then the count, then each item
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // Only a zero flag marks a null list, so an empty list (flag 1, count 0) stays distinct
        // from null after a round trip.
        if (items == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(items.size)
            for (item in items) {
                // Items carry no per-item marker, so SportNewsItem's creator must read back
                // exactly what this writes.
                item.writeToParcel(this, flags)
            }
        }
        writeString(allDeepLink)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SportNewsData> = object : Parcelable.Creator<SportNewsData> {
            override fun createFromParcel(source: Parcel): SportNewsData {
                val list: ArrayList<SportNewsItem>?
                if (source.readInt() == 0) {
                    list = null
                } else {
                    val count = source.readInt()
                    list = ArrayList(count)
                    var i = 0
                    while (i != count) {
                        // For a count of 2, the loop calls SportNewsItem's creator twice.
                        list.add(SportNewsItem.CREATOR.createFromParcel(source))
                        i++
                    }
                }
                val allDeepLink = source.readString()
                return SportNewsData(list, allDeepLink)
            }

            override fun newArray(size: Int): Array<SportNewsData?> = arrayOfNulls(size)
        }
    }
}
