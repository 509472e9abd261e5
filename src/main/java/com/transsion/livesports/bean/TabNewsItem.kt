/*
 * Holds one news entry and turns it into an Android Parcel and back by hand. writeToParcel writes
 * the fields in declaration order. CREATOR.createFromParcel reads them back in that same order as
 * the constructor's positional arguments, so the two sequences must change together. Nullable
 * strings go straight through writeString/readString. Each nullable number or nested object
 * instead gets a leading int flag: 0 for null, 1 for present.
 */
package com.transsion.livesports.bean

import android.os.Parcel
import kotlinx.parcelize.parcelableCreator
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class TabNewsItem(
    val id: String? = null,
    val title: String? = null,
    val summary: String? = null,
    val status: Int? = null,
    val mediaType: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val stat: TabNewsStat? = null,
    val category: Int? = null,
    val cover: Image? = null,
    val detailUrl: String? = null,
    val videoDuration: Int? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(id)
            writeString(title)
            writeString(summary)
            // Flag then value: status = 3 writes 1, 3, while null writes only 0, so the reader
            // skips the value read.
            if (status==null){
                writeInt(0)
            }else {
                writeInt(1)
                writeInt(status)
            }
            writeString(mediaType)
            writeString(createdAt)
            writeString(updatedAt)
            if (stat==null){
                writeInt(0)
            }else {
                writeInt(1)
                // The nested object writes its own fields inline after the flag, so its layout
                // must match what the reader's TabNewsStat creator consumes.
                stat.writeToParcel(this,flags)
            }
            if (category==null){
                writeInt(0)
            }else {
                writeInt(1)
                writeInt(category)
            }
            if (cover==null){
                writeInt(0)
            }else {
                writeInt(1)
                cover.writeToParcel(this,flags)
            }
            writeString(detailUrl)
            if (videoDuration==null){
                writeInt(0)
            }else {
                writeInt(1)
                writeInt(videoDuration)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<TabNewsItem> {
        override fun createFromParcel(parcel: Parcel): TabNewsItem {
            // Kotlin evaluates arguments left to right, so each flag readInt() runs before its
            // value read; reordering arguments would shift every later field.
            return TabNewsItem(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt()==0)null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt()==0)null else parcelableCreator<TabNewsStat>().createFromParcel(parcel),
                if (parcel.readInt()==0)null else parcel.readInt(),
                if (parcel.readInt()==0)null else Image.CREATOR.createFromParcel(parcel),
                parcel.readString(),
                if (parcel.readInt()==0)null else parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<TabNewsItem?> {
            return arrayOfNulls(size)
        }
    }
}
