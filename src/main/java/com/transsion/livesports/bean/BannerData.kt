/*
 * Parcels a banner's five fields in a fixed order. The optional Image is written inline after a
 * presence flag. CREATOR reads them back in that same order, so any field change must be made in
 * both writeToParcel and createFromParcel.
 */
package com.transsion.livesports.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * One banner or grid cell of a CUSTOM operate row; CustomData writes it in place with no class tag.
 */
@Keep
data class BannerData(
    var id: String? = null,
    var title: String? = null,
    var image: Image? = null,
    var deepLink: String? = null,
    var ops: String? = null
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        // The 0/1 flag tells the reader whether Image fields follow; without it the reader could
        // not tell a missing image from the next string.
        if (image == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // Written through Image's own writeToParcel, with no class name. It is read back
            // directly by Image.CREATOR.
            image!!.writeToParcel(dest, flags)
        }
        dest.writeString(deepLink)
        dest.writeString(ops)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BannerData> = object : Parcelable.Creator<BannerData> {
            // Reads in the order written: id, title, flag and optional image, deepLink, ops.
            override fun createFromParcel(parcel: Parcel) = BannerData(
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else Image.CREATOR.createFromParcel(parcel),
                parcel.readString(),
                parcel.readString()
            )

            override fun newArray(size: Int): Array<BannerData?> = arrayOfNulls(size)
        }
    }
}
