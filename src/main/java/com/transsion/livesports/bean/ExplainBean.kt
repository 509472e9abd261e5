/*
 * Holds text, color, type and deeplink strings that Gson fills from their SerializedName keys, and
 * passes them through a Parcel as four strings in a fixed order.
 */
package com.transsion.livesports.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ExplainBean(
    @SerializedName("text") val text: String? = null,
    @SerializedName("color") val color: String? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("deeplink") val deeplink: String? = null,
) : Parcelable {
    /**
     * Returns text; it is a computed property and is not written to the parcel.
     */
    @Deprecated("")
    val name: String?
        get() = text

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text)
        dest.writeString(color)
        dest.writeString(type)
        dest.writeString(deeplink)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ExplainBean> = object : Parcelable.Creator<ExplainBean> {
            // The strings are read in the same order writeToParcel wrote them, so swapping any two
            // would put values into the wrong fields.
            override fun createFromParcel(parcel: Parcel): ExplainBean {
                return ExplainBean(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<ExplainBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
