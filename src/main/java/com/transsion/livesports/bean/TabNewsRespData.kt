/*
 * Wraps a page of news items with its pager and a deeplink string, parcelling them in the order
 * pager, items, deeplink. The nested pager and each item delegate to their own writeToParcel and
 * CREATOR, so this class relies on those keeping their read and write orders in step.
 */
package com.transsion.livesports.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class TabNewsRespData(
    val pager: TabNewsPager? = null,
    val items: List<TabNewsItem>? = null,
    val deeplink: String? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            if (pager == null){
                writeInt(0)
            }else{
                writeInt(1)
                pager.writeToParcel(this,flags)
            }
            if (items == null){
                writeInt(0)
            }else{
                writeInt(1)
                // The count follows the presence flag so the reader knows how many items to
                // rebuild. Two items write 1, 2, then each item's fields. An empty list writes 1,
                // 0 and comes back empty rather than null.
                writeInt(items.size)
                items.forEach {
                    it.writeToParcel(this,flags)
                }
            }
            writeString(deeplink)
        }

    }

    companion object CREATOR : Parcelable.Creator<TabNewsRespData> {
        override fun createFromParcel(parcel: Parcel): TabNewsRespData {
            return TabNewsRespData(
                if (parcel.readInt() == 0) null else TabNewsPager.CREATOR.createFromParcel(parcel),
                if (parcel.readInt()==0) null else {
                    val size = parcel.readInt()
                    val mutableList = ArrayList<TabNewsItem>(size)
                    for (i in 0 until size){
                        mutableList.add(TabNewsItem.CREATOR.createFromParcel(parcel))
                    }
                    mutableList
                },
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<TabNewsRespData?> {
            return arrayOfNulls(size)
        }
    }
}
