/*
 * Pairs an item type code with an optional subject and parcels both. The type defaults to the
 * SUBJECT code, 1. Each field is written as a presence flag followed by its value, and the creator
 * reads them back in that same order.
 */
package com.transsion.livesports.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class TrendingRespItem(
    /** [com.transsion.livesports.bean.TrendingRespItemType] */
    var type: Int? = TrendingRespItemType.SUBJECT.value,
    var subject: Subject? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (type == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The flag comes first, so a null type stays apart from any real code; for example,
            // type 2 is written as 1 and then 2.
            dest.writeInt(type!!)
        }
        if (subject == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            subject!!.writeToParcel(dest, flags)
        }
    }

    class TrendingRespItemCreator : Parcelable.Creator<TrendingRespItem> {
        override fun createFromParcel(parcel: Parcel): TrendingRespItem {
            return TrendingRespItem(
                type = if (parcel.readInt() != 0) {
                    parcel.readInt()
                } else null,
                subject = if (parcel.readInt() != 0) {
                    // The subject is read through Subject.CREATOR, so its layout must match
                    // Subject.writeToParcel.
                    Subject.CREATOR.createFromParcel(parcel)
                } else null
            )
        }

        override fun newArray(size: Int): Array<TrendingRespItem?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TrendingRespItem> = TrendingRespItemCreator()
    }
}
