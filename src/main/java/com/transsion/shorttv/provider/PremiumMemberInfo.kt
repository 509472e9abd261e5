/*
 * Carries a premium membership's state between Android components as a Parcelable. writeToParcel
 * and PremiumMemberInfoCreator.createFromParcel must write and read the same fields in the same
 * order, with booleans sent as int 1 or 0.
 */
package com.transsion.shorttv.provider

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class PremiumMemberInfo(
    var isActive: Boolean,
    var memberType: Int,
    var durationType: Int,
    var isAutoRenew: Boolean,
    var expiryDate: String,
    var nextRenewDate: String,
    var daysLeft: Int?,
    var point: Int
): Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (isActive) 1 else 0)
        dest.writeInt(memberType)
        dest.writeInt(durationType)
        dest.writeInt(if (isAutoRenew) 1 else 0)
        dest.writeString(expiryDate)
        dest.writeString(nextRenewDate)
        // A present value is written as a 1 marker followed by the value; an absent one as a single 0
        dest.writeInt(daysLeft.let {
            if (it == null) 0 else {
                dest.writeInt(1)
                it
            }
        })
        dest.writeInt(point)
    }
    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PremiumMemberInfo> = PremiumMemberInfoCreator()
    }
    class PremiumMemberInfoCreator : Parcelable.Creator<PremiumMemberInfo> {
        /**
         * Reads fields in exactly the order they were written. Changing one side without the other
         * shifts every later field.
         */
        override fun createFromParcel(parcel: Parcel): PremiumMemberInfo =
            PremiumMemberInfo(
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt().let {
                    // Mirrors the daysLeft marker: a 0 gives null and reads nothing more,
                    // otherwise the next int is the value. For example, 1 then 30 yields 30.
                    if (it == 0) null else parcel.readInt()
                },
                parcel.readInt(),
            )

        override fun newArray(size: Int): Array<PremiumMemberInfo?> = arrayOfNulls(size)
    }
}
