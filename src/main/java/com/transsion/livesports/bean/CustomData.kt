/*
 * Carries a row count, an optional hidden-title flag and an optional BannerData list through an
 * Android Parcel. The writer and CustomDataCreator must keep the same field order.
 */
package com.transsion.livesports.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class CustomData(
    var rowCount: Int,
    var hiddenTitle: Boolean?,
    var items: MutableList<BannerData>?
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(rowCount)
        // A 0 marks null and a 1 comes before the value, so null, false and true stay distinct;
        // true is written as 1,1.
        if (hiddenTitle == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (hiddenTitle!!) 1 else 0)
        }
        if (items == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The size comes first so the reader knows how many entries to rebuild; an empty list
            // writes 1,0.
            dest.writeInt(items!!.size)
            for (tmp in items!!) {
                tmp.writeToParcel(dest, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CustomData> = CustomDataCreator()
    }

    class CustomDataCreator : Parcelable.Creator<CustomData> {
        override fun createFromParcel(parcel: Parcel): CustomData {
            // Kotlin evaluates arguments left to right, so each readInt takes the next value
            // written above, and the inner read runs only when its flag is non-zero.
            return CustomData(parcel.readInt(), if (parcel.readInt() == 0) null else parcel.readInt() != 0, if (parcel.readInt() == 0) null else parcel.readInt().let { size ->
                ArrayList<BannerData>(size).apply {
                    repeat(size) { add(BannerData.CREATOR.createFromParcel(parcel)) }
                }
            })
        }

        override fun newArray(size: Int): Array<CustomData?> {
            return arrayOfNulls(size)
        }
    }
}
