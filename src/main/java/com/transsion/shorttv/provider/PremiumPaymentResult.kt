/*
 * Holds a premium payment's outcome, a success flag and a message, as a Parcelable. The flag is
 * sent as int 1 or 0.
 */
package com.transsion.shorttv.provider

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class PremiumPaymentResult(
    val payResult: Boolean = false,
    val msg: String = ""
): Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (payResult) 1 else 0)
        dest.writeString(msg)
    }
    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PremiumPaymentResult> = PremiumPaymentResultCreator()
    }
    class PremiumPaymentResultCreator : Parcelable.Creator<PremiumPaymentResult> {
        /**
         * Reads in write order, with any non-zero int meaning true. msg is asserted non-null,
         * which holds because writeToParcel writes a non-null String.
         */
        override fun createFromParcel(parcel: Parcel): PremiumPaymentResult =
            PremiumPaymentResult(
                parcel.readInt() != 0,
                parcel.readString()!!,
            )

        override fun newArray(size: Int): Array<PremiumPaymentResult?> = arrayOfNulls(size)
    }
}
