/*
 * Carries paging details for a news list and parcels them by hand, writing and reading the five
 * fields in declaration order. Every field except nextPage is preceded by an int flag, 0 for null
 * and 1 for present.
 */
package com.transsion.livesports.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class TabNewsPager(
    val hasMore: Boolean? = null,
    val nextPage: String? = null,
    val page: Int? = null,
    val perPage: Int? = null,
    val totalCount: Int? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            if (hasMore == null){
                writeInt(0)
            }else {
                writeInt(1)
                // The Boolean is stored as a second int after the flag: hasMore = false writes 1,
                // 0, and the reader turns that back into false through readInt()!=0.
                writeInt(if (hasMore)1 else 0)
            }
            writeString(nextPage)
            if (page == null){
                writeInt(0)
            }else {
                writeInt(1)
                writeInt(page)
            }
            if (perPage == null){
                writeInt(0)
            }else {
                writeInt(1)
                writeInt(perPage)
            }

            if (totalCount == null){
                writeInt(0)
            }else {
                writeInt(1)
                writeInt(totalCount)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<TabNewsPager> {
        override fun createFromParcel(parcel: Parcel): TabNewsPager {
            // Arguments are evaluated left to right, so each flag is read before its value,
            // matching the write order above.
            return TabNewsPager(
                if (parcel.readInt()==0) null else parcel.readInt()!=0,
                parcel.readString(),
                if ( parcel.readInt()==0) null else parcel.readInt(),
                if ( parcel.readInt()==0) null else parcel.readInt(),
                if ( parcel.readInt()==0) null else parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<TabNewsPager?> {
            return arrayOfNulls(size)
        }
    }
}
