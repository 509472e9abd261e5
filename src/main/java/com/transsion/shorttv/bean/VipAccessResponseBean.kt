/*
 * Parcels the outcome of a VIP access check: whether access is granted and which access types
 * apply. writeToParcel stores hasAccess as 1 or 0 and then the string list, and createFromParcel
 * reads them back in that order, treating any nonzero int as true.
 */
package com.transsion.shorttv.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class VipAccessResponseBean(
    var hasAccess: Boolean = false,
    var contentAccessType: List<String>? = null

) : Parcelable {

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<VipAccessResponseBean> =
            VipAccessResponseParcelCreator()

    }

    class VipAccessResponseParcelCreator : Parcelable.Creator<VipAccessResponseBean> {
        override fun createFromParcel(parcel: Parcel) = VipAccessResponseBean(
            parcel.readInt() != 0, parcel.createStringArrayList()
        )

        override fun newArray(size: Int): Array<VipAccessResponseBean?> = arrayOfNulls(size)

    }


    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (hasAccess) 1 else 0)
        parcel.writeStringList(contentAccessType)
    }

}
