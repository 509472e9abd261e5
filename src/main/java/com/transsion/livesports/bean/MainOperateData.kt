/*
 * Carries a list of OperateItem entries with version, ops, two optional positions and a trending
 * title, and moves them through an Android Parcel. writeToParcel and CREATOR.createFromParcel must
 * handle fields in the same order: items, version, ops, groupPos, newsPos, trendingTitle. Nullable
 * Ints get a 0/1 presence marker before any value.
 */
package com.transsion.livesports.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class MainOperateData(
    var items: MutableList<OperateItem>? = null,
    var version: String? = null,
    var ops: String? = null,
    var groupPos: Int? = null,
    var newsPos: Int? = null,
    var trendingTitle: String? = null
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
        dest.writeString(version)
        dest.writeString(ops)
        // A null position writes a single 0; a set value writes 1 and then the value, so groupPos
        // = 5 becomes 1, 5.
        if (groupPos == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(groupPos!!)
        }
        if (newsPos == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(newsPos!!)
        }
        dest.writeString(trendingTitle)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MainOperateData> {
        override fun createFromParcel(parcel: Parcel): MainOperateData {
            // A 0 flag gives null items; otherwise the size is read and that many OperateItem
            // objects are built from the same parcel.
            val items = if (parcel.readInt() == 0) {
                null
            } else {
                val size = parcel.readInt()
                ArrayList<OperateItem>(size).apply {
                    repeat(size) { add(OperateItem.CREATOR.createFromParcel(parcel)) }
                }
            }
            // Arguments are evaluated left to right, so each position reads its flag and reads the
            // value only when the flag is nonzero.
            return MainOperateData(
                items,
                parcel.readString(),
                parcel.readString(),
                parcel.readInt().let { if (it == 0) null else parcel.readInt() },
                parcel.readInt().let { if (it == 0) null else parcel.readInt() },
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<MainOperateData?> {
            return arrayOfNulls(size)
        }
    }
}
