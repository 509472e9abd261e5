/*
 * Holds one match entry of a live sports list, filled by Gson from JSON and passed between Android
 * components as a Parcelable with a hand-written writeToParcel and CREATOR. The writer and the
 * reader must handle the fields in the same order. Nullable fields that are not strings are
 * written behind an int presence flag.
 */
package com.transsion.livesports.bean

import android.os.Parcel
import kotlinx.parcelize.parcelableCreator
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keeps the class and its field names through code shrinking, so Gson can still match JSON keys to
 * fields by reflection.
 */
@Keep
data class LiveListItem(
    var matchId: String? = null,
    var image: Image? = null,
    var startTime: Long? = 0L,
    var content: String? = null,
    var status: String? = null,
    var statusLive: StatusLive = StatusLive.UnLive,
    var deepLink: String? = null,
    var team1: TeamInfo? = null,
    var team2: TeamInfo? = null,
    var hasLiveResource: Boolean? = null,
    var hasReplay: Boolean? = null,
    var isSubscribed: Boolean? = null,
    var sportType: String? = null,
    var leagueName: String? = null,
    var leagueIconUrl: String? = null,
    var leagueItem: LiveLeagueItem? = null,
    var ops: String? = null,
    var h5Link: String? = null,
    var leagueId: String? = null,
    @SerializedName("oddsList")
    var oddsInfo: List<MatchOddsInfo>? = null
) : Parcelable {

    // oddsInfo is not written to the parcel and comes back as null.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(matchId)
        // Presence flag: 0 means null and nothing follows, and 1 means the value follows.
        // createFromParcel checks readInt() == 0 in the same position.
        if (image == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            image!!.writeToParcel(parcel, flags)
        }
        if (startTime == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(startTime!!)
        }
        parcel.writeString(content)
        parcel.writeString(status)
        // statusLive is never null, so it is written by enum name with no flag. The reader calls
        // valueOf, which throws if the string does not match a StatusLive constant.
        parcel.writeString(statusLive.name)
        parcel.writeString(deepLink)
        if (team1 == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            team1!!.writeToParcel(parcel, flags)
        }
        if (team2 == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            team2!!.writeToParcel(parcel, flags)
        }
        if (hasLiveResource == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // A Boolean takes two ints. For example, false writes 1 then 0, true writes 1 then 1,
            // and null writes only 0.
            parcel.writeInt(if (hasLiveResource!!) 1 else 0)
        }
        if (hasReplay == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (hasReplay!!) 1 else 0)
        }
        if (isSubscribed == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isSubscribed!!) 1 else 0)
        }
        parcel.writeString(sportType)
        parcel.writeString(leagueName)
        parcel.writeString(leagueIconUrl)
        if (leagueItem == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            leagueItem!!.writeToParcel(parcel, flags)
        }
        parcel.writeString(ops)
        parcel.writeString(h5Link)
        parcel.writeString(leagueId)
    }

    /**
     * Returns 0 because no field carries a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LiveListItem> {
        override fun createFromParcel(parcel: Parcel): LiveListItem {
            // Arguments are positional in constructor order, which matches the write order above.
            // oddsInfo is left out, so it takes its default.
            return LiveListItem(
                parcel.readString(),
                if (parcel.readInt() == 0) null else Image.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                StatusLive.valueOf(parcel.readString()!!),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcelableCreator<TeamInfo>().createFromParcel(parcel),
                if (parcel.readInt() == 0) null else parcelableCreator<TeamInfo>().createFromParcel(parcel),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else LiveLeagueItem.CREATOR.createFromParcel(parcel),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        /**
         * Used by the platform when unparcelling arrays of this type. Slots start null.
         */
        override fun newArray(size: Int): Array<LiveListItem?> {
            return arrayOfNulls(size)
        }
    }
}
