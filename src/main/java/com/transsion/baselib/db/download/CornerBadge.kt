/*
 * Holds the display settings for a corner badge and round-trips them through an Android Parcel,
 * with a hand-written writer and a matching creator that must read the same values in the same
 * order.
 */
package com.transsion.baselib.db.download

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class CornerBadge(
    var type: Int?,
    var text: String?,
    var iconUrl: String?,
    var backgroundColorStart: String? = null,
    var backgroundColorEnd: String? = null,
    var textColor: String? = null
) : Parcelable, Serializable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A nullable type is written as a presence flag followed by its value
        val type = this.type
        if (type == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(type)
        }
        // The five strings follow the type in declaration order, and createFromParcel reads them
        // back in exactly this sequence, so reordering either side shifts every field.
        dest.writeString(text)
        dest.writeString(iconUrl)
        dest.writeString(backgroundColorStart)
        dest.writeString(backgroundColorEnd)
        dest.writeString(textColor)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CornerBadge> = CornerBadgeCreator()
    }

    class CornerBadgeCreator : Parcelable.Creator<CornerBadge> {
        override fun createFromParcel(parcel: Parcel): CornerBadge {
            // A flag of 0 yields a null type without reading further, while any other flag
            // consumes the next int as the value.
            return CornerBadge(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<CornerBadge?> {
            return arrayOfNulls(size)
        }
    }

}
