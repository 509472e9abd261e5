/*
 * Carries the parameters of a VIP entitlement query across Android parcels. writeToParcel writes
 * the six strings in declaration order, then se and eps, each behind an int flag of 0 for null or
 * 1 for present, with eps also preceded by its size. createFromParcel reads that same sequence
 * back, so the two methods must be changed together.
 */
package com.transsion.shorttv.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

/**
 * VIP权益查询请求参数
 */
@Keep
data class VipAccessRequestBean(
    var contentId: String = "",
    var subjectId: String = "",
    var contentType: String? = null,
    var entitlementKey: String = "",
    var entitlementProperty: String? = null,
    var verifyValue: String? = null,
    var se: Int? = null,
    var eps: ArrayList<Int>? = null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VipAccessRequestBean> = VipAccessRequestParcelCreator()
    }



    class VipAccessRequestParcelCreator : Parcelable.Creator<VipAccessRequestBean> {
        override fun createFromParcel(parcel: Parcel): VipAccessRequestBean {
            // contentId, subjectId and entitlementKey are non-null properties, so a null read here
            // throws rather than producing an empty value.
            val contentId = parcel.readString()!!
            val subjectId = parcel.readString()!!
            val contentType = parcel.readString()
            val entitlementKey = parcel.readString()!!
            val entitlementProperty = parcel.readString()
            val verifyValue = parcel.readString()
            val hasSe = parcel.readInt()
            val se = if (hasSe == 0) null else parcel.readInt()
            val hasEps = parcel.readInt()
            val eps = if (hasEps == 0) null else {
                // Example: eps = [3, 5] is written as 1, 2, 3, 5, so after the flag the size read
                // is 2 and two ints follow.
                val size = parcel.readInt()
                ArrayList<Int>(size).also { list ->
                    repeat(size) { list.add(parcel.readInt()) }
                }
            }
            return VipAccessRequestBean(
                contentId, subjectId, contentType, entitlementKey,
                entitlementProperty, verifyValue, se, eps
            )
        }

        override fun newArray(size: Int): Array<VipAccessRequestBean?> {
            return arrayOfNulls(size)
        }

    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(contentId)
        dest.writeString(subjectId)
        dest.writeString(contentType)
        dest.writeString(entitlementKey)
        dest.writeString(entitlementProperty)
        dest.writeString(verifyValue)
        // The flag keeps null distinct from a real number, since a bare int in the parcel cannot
        // express null.
        if (se == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(se!!)
        }

        if (eps == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(eps!!.size)
            eps!!.forEach { dest.writeInt(it) }
        }
    }

}
