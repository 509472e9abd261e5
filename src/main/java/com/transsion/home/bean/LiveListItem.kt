/*
 * Holds one match listing (id, image, start time, status, teams, league, sport type, replay flag)
 * and moves it between Android components as a Parcelable. writeToParcel writes the fields in a
 * fixed order, and LiveListItemCreator.createFromParcel reads them back in exactly that order, so
 * any field change must be made to both methods together.
 */
package com.transsion.home.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.transsion.livesports.bean.LiveLeagueItem
import com.transsion.livesports.bean.Image
import com.transsion.livesports.bean.TeamInfo
import kotlinx.parcelize.parcelableCreator

@Keep
data class LiveListItem(
    var matchId:String?=null,
    var image:Image?=null,
    var startTime:Long?=0,
    var content:String?=null,
    var status:String?=null,
    var statusLive:String?=null,
    var deepLink:String?=null,
    var team1:TeamInfo?=null,
    var team2:TeamInfo?=null,
    var ops:String?=null,
    var leagueItem:LiveLeagueItem?=null,
    var sportType: String?=null,
    var hasReplay: Boolean? = null,
) : Parcelable{
    companion object{
        /**
         * JvmField exposes CREATOR as a static field, which is where Parcelable lookup expects it.
         */
        @JvmField
        val CREATOR =LiveListItemCreator()

    }

    class LiveListItemCreator : Parcelable.Creator<LiveListItem?> {
        override fun createFromParcel(source: Parcel): LiveListItem {
            return LiveListItem(
                source.readString(),
                source.readSerializable() as Image?,
                if (source.readInt() ==0) null else source.readLong()  ,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                if (source.readInt() ==0) null else parcelableCreator<TeamInfo>().createFromParcel(source),
                if (source.readInt() ==0) null else parcelableCreator<TeamInfo>().createFromParcel(source),
                source.readString(),
                source.readParcelable(LiveListItem::class.java.classLoader),
                source.readString(),
                if (source.readInt() ==0) null else source.readInt()!=0


            )
        }

        override fun newArray(size: Int): Array<LiveListItem?> {
           return arrayOfNulls(size)
        }

    }

    override fun describeContents() = 0

    // Nullable values are preceded by a 0/1 marker telling whether a value follows.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(matchId)
        // The image goes through Java serialization, so the reader casts readSerializable back to
        // Image.
        dest.writeSerializable(image)
        if (startTime == null){
            dest.writeInt(0);
        }else{
            dest.writeInt(1);
            dest.writeLong(startTime!!)

        }
        dest.writeString(content)
        dest.writeString(status)
        dest.writeString(statusLive)
        dest.writeString(deepLink)
        if (team1 == null){
            dest.writeInt(0)
        } else{
            dest.writeInt(1)
            team1!!.writeToParcel(dest, flags)
        }
        if (team2 == null){
            dest.writeInt(0)
        } else{
            dest.writeInt(1)
            team2!!.writeToParcel(dest, flags)
        }
        dest.writeString(ops)
        dest.writeParcelable(leagueItem,flags)
        dest.writeString(sportType)

        if (hasReplay == null){
            dest.writeInt(0);
        }else{
            dest.writeInt(1);
            // A second int is written for the value because the marker alone only says whether a
            // value follows.
            dest.writeInt(if (hasReplay==true) 1 else 0)
        }
    }
}
