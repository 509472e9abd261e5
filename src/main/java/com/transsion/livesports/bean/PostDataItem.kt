/*
 * Describes a post with an optional image, text, link, type and creator that can be passed through
 * a Parcel. writeToParcel and PostDataItemCreator walk the eight fields in one fixed order. Nested
 * Image and Creator values are written by their own writeToParcel and read back through their
 * CREATOR.
 */
package com.transsion.livesports.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class PostDataItem(
    val id: String? = null,
    val image: Image? = null,
    val content: String? = null,
    val deepLink: String? = null,
    val opItemId: String? = null,
    val postType: Int? = null,
    val ops: String? = null,
    val creator: com.transsion.livesports.bean.Creator? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        // A 0 flag marks a missing image; otherwise 1 comes before the image's own parceled
        // fields.
        if (image == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            image!!.writeToParcel(dest, flags)
        }
        dest.writeString(content)
        dest.writeString(deepLink)
        dest.writeString(opItemId)
        // For example, postType=3 writes 1 and then 3, while null writes only 0.
        if (postType == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(postType!!)
        }
        dest.writeString(ops)
        if (creator == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            creator!!.writeToParcel(dest, flags)
        }
    }

    class PostDataItemCreator : Parcelable.Creator<PostDataItem> {
        override fun createFromParcel(parcel: Parcel): PostDataItem {
            // Arguments are evaluated left to right, so each flag readInt is consumed just before
            // the value it guards, matching the write order.
            return PostDataItem(
                parcel.readString(),
                if (parcel.readInt() == 0) null else Image.CREATOR.createFromParcel(parcel),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else com.transsion.livesports.bean.Creator.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<PostDataItem?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PostDataItem> = PostDataItemCreator()
    }

}
