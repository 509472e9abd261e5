/*
 * Carries one subject's text fields, a nullable type number and two cover images, and moves them
 * across an Android Parcel. writeToParcel and the nested creator's createFromParcel must handle
 * the same fields in the same order, because a Parcel stores values by position and not by name.
 * The two covers travel through Java serialization.
 */
package com.transsion.home.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.transsion.livesports.bean.Image as Cover

@Keep
data class BffVerticalStyleSubject(
    var subjectId: String? = null,
    var title: String? = null,
    var subjectType: Int? = null,
    var releaseDate: String? = null,
    var genre: String? = null,
    var cover: Cover? = null,
    var description: String? = null,
    var countryName: String? = null,
    var horizontalCover: Cover? = null,
) : Parcelable {
    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android's Parcelable
         * machinery looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<BffVerticalStyleSubject> = SubjectParcelCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(subjectId)
        dest.writeString(title)
        // Nullable Int: a presence flag, followed by the value when present
        val subjectType = this.subjectType
        // For subjectType 7 this writes 1 and then 7; for null it writes only 0, so the reader
        // must check the flag before reading a second int.
        if (subjectType == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(subjectType)
        }
        dest.writeString(releaseDate)
        dest.writeString(genre)
        dest.writeSerializable(cover)
        dest.writeString(description)
        dest.writeString(countryName)
        dest.writeSerializable(horizontalCover)
    }

    class SubjectParcelCreator : Parcelable.Creator<BffVerticalStyleSubject> {
        override fun createFromParcel(parcel: Parcel): BffVerticalStyleSubject {
            // Arguments are read by position in exactly the write order; the readInt pair undoes
            // the presence flag written for subjectType.
            return BffVerticalStyleSubject(
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readSerializable() as Cover?,
                parcel.readString(),
                parcel.readString(),
                parcel.readSerializable() as Cover?
            )
        }

        /**
         * Used when Android unparcels an array of subjects; every slot starts as null.
         */
        override fun newArray(size: Int): Array<BffVerticalStyleSubject?> {
            return arrayOfNulls(size)
        }
    }
}
