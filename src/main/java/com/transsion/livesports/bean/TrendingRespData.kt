/*
 * Carries a trending response and converts it to and from an Android Parcel. The response holds
 * subjects, feeds, items, operation entries, a cursor and a pager. writeToParcel and
 * TrendingRespDataCreator must agree field by field. Each nullable field starts with a 0/1
 * presence flag, and each list then adds its size and each element's own parcel form. The fixed
 * order is subjects, feeds, nextCursor, pager, items, transferData. Changing one side without the
 * other makes every later field read wrong bytes.
 */
package com.transsion.livesports.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class TrendingRespData(
    var subjects: MutableList<Subject>? = null,

    /**[com.transsion.livesports.bean.Feed]*/
    var feeds: MutableList<Feed>? = null,
    var nextCursor: String? = null,
    var pager: Pager? = null,

    var items: MutableList<TrendingRespItem>? = null,

    var transferData: MutableList<OperateItem>? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A null list writes only flag 0, while an empty list writes flag 1 and size 0, so null
        // and empty come back as they were sent.
        if (subjects == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(subjects!!.size)
            subjects!!.forEach {
                it.writeToParcel(dest, flags)
            }
        }
        if (feeds == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(feeds!!.size)
            feeds!!.forEach {
                it.writeToParcel(dest, flags)
            }
        }
        // writeString already handles null, so nextCursor needs no presence flag of its own.
        dest.writeString(nextCursor)
        if (pager == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The pager has no size prefix, only a presence flag followed by its own parcel form.
            pager!!.writeToParcel(dest, flags)
        }
        if (items == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(items!!.size)
            items!!.forEach {
                it.writeToParcel(dest, flags)
            }
        }
        if (transferData == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(transferData!!.size)
            for (item in transferData!!) {
                item.writeToParcel(dest, flags)
            }
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes. For example, two subjects are read as flag
     * 1, size 2, and two Subject records, and only then comes the flag for feeds.
     */
    class TrendingRespDataCreator : Parcelable.Creator<TrendingRespData> {
        override fun createFromParcel(parcel: Parcel): TrendingRespData {
            return TrendingRespData(
                subjects = if (parcel.readInt() != 0) {
                    val size = parcel.readInt()
                    // The list is preallocated with the size read from the parcel.
                    val list = ArrayList<Subject>(size)
                    for (i in 0 until size) {
                        list.add(Subject.CREATOR.createFromParcel(parcel))
                    }
                    list
                } else null,
                feeds = if (parcel.readInt() != 0) {
                    val size = parcel.readInt()
                    val list = ArrayList<Feed>(size)
                    for (i in 0 until size) {
                        list.add(Feed.CREATOR.createFromParcel(parcel))
                    }
                    list
                } else null,
                nextCursor = parcel.readString(),
                pager = if (parcel.readInt() != 0) {
                    Pager.CREATOR.createFromParcel(parcel)
                } else null,
                items = if (parcel.readInt() != 0) {
                    val size = parcel.readInt()
                    val list = ArrayList<TrendingRespItem>(size)
                    for (i in 0 until size) {
                        list.add(TrendingRespItem.CREATOR.createFromParcel(parcel))
                    }
                    list
                } else null,
                transferData = if (parcel.readInt() != 0) {
                    val size = parcel.readInt()
                    val list = ArrayList<OperateItem>(size)
                    for (i in 0 until size) {
                        list.add(OperateItem.CREATOR.createFromParcel(parcel))
                    }
                    list
                } else null,
            )
        }

        override fun newArray(size: Int): Array<TrendingRespData?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TrendingRespData> = TrendingRespDataCreator()
    }
}
