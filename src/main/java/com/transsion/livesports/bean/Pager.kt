/*
 * Carries paging state that can be passed through an Android Parcel. writeToParcel and
 * PagerCreator must handle the four nullable fields in the same order, and each field is preceded
 * by a presence flag.
 */
package com.transsion.livesports.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class Pager(
    var currentPage: Int? = 1,
    var pageSize: Int? = 12,
    var totalCount: Int? = 0,
    var hasMore: Boolean? = true
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Each field is written as a flag int: 0 for null, or 1 followed by the value, so a null
        // still reads back as null.
        if (currentPage == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(currentPage!!)
        }
        if (pageSize == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(pageSize!!)
        }
        if (totalCount == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(totalCount!!)
        }
        if (hasMore == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The Boolean is stored as the int 1 or 0; for example, hasMore=false writes 1 and
            // then 0, which reads back as false.
            dest.writeInt(if (hasMore == true) 1 else 0)
        }
    }

    class PagerCreator : Parcelable.Creator<Pager> {
        override fun createFromParcel(parcel: Parcel): Pager {
            return Pager(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<Pager?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Pager> = PagerCreator()
    }

}
