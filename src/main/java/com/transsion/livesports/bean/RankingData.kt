/*
 * Parcelable holder of one flag, written as a single int (1 for true, 0 for false) and read back
 * as true for any nonzero int.
 */
package com.transsion.livesports.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class RankingData(var rankingHorizontal: Boolean = false): Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (rankingHorizontal) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RankingData> {
            override fun createFromParcel(source: Parcel): RankingData {
                // Reads exactly the one int that writeToParcel writes, so any added field needs
                // the same order on both sides.
                return RankingData(source.readInt() != 0)
            }

            override fun newArray(size: Int): Array<out RankingData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
