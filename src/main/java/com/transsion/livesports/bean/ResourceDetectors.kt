/*
 * Parcelable holder for a resource id, an optional int type and a link. They are written in the
 * fixed order id, type, link, and createFromParcel must read them back in that same order.
 */
package com.transsion.livesports.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class ResourceDetectors(
    var resourceId: String? = null,
    var type: Int? = null,
    var resourceLink: String? = null
) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(resourceId)
            // A presence flag precedes the nullable type value.
            val typeValue = type
            if (typeValue == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(typeValue)
            }
            writeString(resourceLink)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ResourceDetectors> {
            override fun createFromParcel(source: Parcel): ResourceDetectors {
                with(source) {
                    // Arguments are evaluated left to right, matching the write order. The
                    // presence flag is read first and the second int is consumed only when the
                    // flag is nonzero, so a null type reads one int and a type of 5 reads 1 then
                    // 5.
                    return ResourceDetectors(
                        readString(),
                        if (readInt() == 0) null else readInt(),
                        readString()
                    )
                }
            }

            override fun newArray(size: Int): Array<out ResourceDetectors?> {
                return arrayOfNulls(size)
            }
        }
    }
}
