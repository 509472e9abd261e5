/*
 * Holds one feed entry's data and lets it travel through an Android Parcel. writeToParcel writes
 * the fields in a fixed order, and OperateItemCreator.createFromParcel reads them back in that
 * same order. Strings are written as they are. Each nullable Int, nested Parcelable and list is
 * preceded by a 0/1 presence flag, and lists also carry their size. ecpmObject and
 * wrapNativeManager are never written, so an item rebuilt from a parcel has both set to null.
 */
package com.transsion.livesports.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.hisavana.common.interfacz.TAdditionalListener
import com.transsion.ad.bidding.base.BiddingIntermediateMaterialBean

@Keep
data class OperateItem(
    var title: String? = "",
    var type: String? = "",
    var position: Int? = 0,
    var deepLink: String? = null,
    var opId: String? = null,
    var version: String? = null,
    var customData: CustomData? = null,
    var feedsSubject: Subject? = null,
    var subjects: List<Subject>? = null,
    var rankingData: RankingData? = null,
    var matchFilterData: MatchFilterData? = null,
    var liveList: List<LiveListItem>? = null,
    var sportNewsData: SportNewsData? = null,
    var sportPostListData: SportPostListData? = null,
    var postData: List<PostDataItem>? = null,
    @Transient var ops: String? = null,
    var defaultIndex: Int? = null,
    var styleTemplate: String? = null
) : Parcelable {

    @Transient
    var ecpmObject: BiddingIntermediateMaterialBean? = null

    @Transient
    var wrapNativeManager: TAdditionalListener? = null


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OperateItem> = OperateItemCreator()
    }

    class OperateItemCreator : Parcelable.Creator<OperateItem> {
        override fun createFromParcel(parcel: Parcel): OperateItem {
            val title = parcel.readString()
            val type = parcel.readString()
            // The flag is read first, and the value only when the flag is non-zero. Bytes 1,5 give
            // position 5, while a lone 0 gives null and consumes nothing more.
            val position = if (parcel.readInt() == 0) null else parcel.readInt()
            val deepLink = parcel.readString()
            val opId = parcel.readString()
            val version = parcel.readString()
            val customData = if (parcel.readInt() == 0) null else CustomData.CREATOR.createFromParcel(parcel)
            val feedsSubject = if (parcel.readInt() == 0) null else Subject.CREATOR.createFromParcel(parcel)
            // After a flag of 1, the size comes next and then that many Subjects. The sequence
            // 1,2,A,B gives a list of two items, 1,0 gives an empty list, and 0 gives null.
            val subjects = if (parcel.readInt() == 0) null else {
                val size = parcel.readInt()
                ArrayList<Subject>(size).apply {
                    for (i in 0 until size) {
                        add(Subject.CREATOR.createFromParcel(parcel))
                    }
                }
            }
            val rankingData = if (parcel.readInt() == 0) null else RankingData.CREATOR.createFromParcel(parcel)
            val matchFilterData = if (parcel.readInt() == 0) null else MatchFilterData.CREATOR.createFromParcel(parcel)
            val liveList = if (parcel.readInt() == 0) null else {
                val size = parcel.readInt()
                ArrayList<LiveListItem>(size).apply {
                    for (i in 0 until size) {
                        add(LiveListItem.CREATOR.createFromParcel(parcel))
                    }
                }
            }
            val sportNewsData = if (parcel.readInt() == 0) null else SportNewsData.CREATOR.createFromParcel(parcel)
            val sportPostListData = if (parcel.readInt() == 0) null else SportPostListData.CREATOR.createFromParcel(parcel)
            val postData = if (parcel.readInt() == 0) null else {
                val size = parcel.readInt()
                ArrayList<PostDataItem>(size).apply {
                    for (i in 0 until size) {
                        add(PostDataItem.CREATOR.createFromParcel(parcel))
                    }
                }
            }
            // ops is still carried in the parcel despite its @Transient marker, because this code
            // reads it by hand.
            val ops = parcel.readString()
            val defaultIndex = if (parcel.readInt() == 0) null else parcel.readInt()
            val styleTemplate = parcel.readString()
            // The arguments follow the constructor's parameter order exactly.
            return OperateItem(
                title, type, position, deepLink, opId, version, customData, feedsSubject, subjects, rankingData,
                matchFilterData, liveList, sportNewsData, sportPostListData, postData, ops, defaultIndex, styleTemplate
            )
        }

        /**
         * Android uses this to size arrays of parcelled items, and every slot starts as null.
         */
        override fun newArray(size: Int): Array<OperateItem?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Every write here has a matching read in createFromParcel at the same position. Adding,
     * removing or reordering one side without the other shifts every later read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(type)
        if (position == null)
            dest.writeInt(0)
        else {
            dest.writeInt(1)
            // The !! is needed because position is a mutable class property, so Kotlin cannot
            // smart-cast it after the null check.
            dest.writeInt(position!!)
        }

        dest.writeString(deepLink)
        dest.writeString(opId)
        dest.writeString(version)

        if (customData == null)
            dest.writeInt(0)
        else {
            dest.writeInt(1)
            customData!!.writeToParcel(dest, flags)
        }

        if (feedsSubject == null)
            dest.writeInt(0)
        else {
            dest.writeInt(1)
            feedsSubject!!.writeToParcel(dest, flags)
        }

        if (subjects == null)
            dest.writeInt(0)
        else {
            dest.writeInt(1)
            // The size is written before the elements so the reader knows how many Subjects to
            // read. An empty list writes 1 then 0.
            dest.writeInt(subjects!!.size)
            subjects?.forEach {
                it.writeToParcel(dest, flags)
            }
        }

        if (rankingData == null)
            dest.writeInt(0)
        else {
            dest.writeInt(1)
            rankingData!!.writeToParcel(dest, flags)
        }

        if (matchFilterData == null)
            dest.writeInt(0)
        else {
            dest.writeInt(1)
            matchFilterData!!.writeToParcel(dest, flags)
        }

        if (liveList == null)
            dest.writeInt(0)
        else {
            dest.writeInt(1)
            dest.writeInt(liveList!!.size)
            liveList?.forEach {
                it.writeToParcel(dest, flags)
            }
        }

        if (sportNewsData == null)
            dest.writeInt(0)
        else {
            dest.writeInt(1)
            sportNewsData!!.writeToParcel(dest, flags)
        }

        if (sportPostListData == null)
            dest.writeInt(0)
        else {
            dest.writeInt(1)
            sportPostListData!!.writeToParcel(dest, flags)
        }

        if (postData == null)
            dest.writeInt(0)
        else {
            dest.writeInt(1)
            dest.writeInt(postData!!.size)
            postData?.forEach {
                it.writeToParcel(dest, flags)
            }
        }

        // ops is written as a plain string, so null survives the round trip.
        dest.writeString(ops)
        if (defaultIndex == null)
            dest.writeInt(0)
        else {
            dest.writeInt(1)
            dest.writeInt(defaultIndex!!)
        }
        // styleTemplate is the last value written and must stay the last value read.
        dest.writeString(styleTemplate)

    }
}
