/*
 * Holds one subject entry mapped from JSON by Gson, and passes it between Android components
 * through a hand-written Parcelable implementation. writeToParcel writes the constructor
 * properties in a fixed order. SubjectParcelCreator.createFromParcel reads them back in that same
 * order and then calls the primary constructor, so the two methods must always change together.
 * Each nullable object, nullable number, the nullable Boolean and the explains list is preceded by
 * an Int flag: 0 for null, 1 for present.
 */
package com.transsion.livesports.bean

import android.os.Parcel
import kotlinx.parcelize.parcelableCreator
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.transsion.baselib.db.download.CornerBadge

@Keep
data class Subject (
    var subjectId: String? = null,
    var title: String? = null,
    var cover: Image? = null,
    var subjectType: Int? = 0,
    var detailUrl: String? = null,
    var playUrl: PlayUrl? = null,
    var restrictKid: Int? = 0,
    var releaseDate : String? = null,
    var genre: String? = null,
    @SerializedName(value = "postTitle")
    var postTitle: String? = null,
    @SerializedName(value = "builtIn")
    var builtIn: Boolean = false,
    var stills: Image? = null,
    var trailer: Trailer? = null,
    var countryName: String? = null,
    var hasResource: Boolean? = false,
    var ops: String? = null,
    var resourceDetector: ResourceDetectors? = null,
    var explains: List<ExplainBean>? = null,
    var imdbRate: String? = null,
    @SerializedName(value = "corner")
    var corner: String? = null,
    @SerializedName(value = "duration")
    var duration: String? = null,
    @SerializedName(value = "seconds", alternate = ["durationSeconds"])
    var durationSeconds: Int? = 0,
    @Transient var loadCoverSuccess: Boolean = false,
    @Transient var coverCache: Boolean = false,
    @Transient var loadCoverDuration: Long = 0L
): Parcelable {
    /** The card shape of the subject's lists (see SubjectLayoutStyle) and its corner badge; not parcelled. */
    var style: SubjectStyle? = null
    var cornerBadge: CornerBadge? = null

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Subject> = SubjectParcelCreator()
    }

    class SubjectParcelCreator : Parcelable.Creator<Subject> {
        override fun createFromParcel(source: Parcel): Subject {
            val subjectId = source.readString()
            val title = source.readString()
            // A flag of 0 means the writer found cover null and wrote nothing more for it, while
            // any other value means an Image record follows.
            val isCoverNull = source.readInt() == 0
            var cover: Image? = null
            if (!isCoverNull) {
                cover = Image.CREATOR.createFromParcel(source)
            }
            // An absent number comes back as null rather than the constructor default 0. For
            // example, a null subjectType is written as just 0 and reads back as null, while
            // subjectType 2 is written as 1 then 2.
            val isSubjectTypeNull = source.readInt() == 0
            var subjectType: Int? = null
            if (!isSubjectTypeNull) {
                subjectType = source.readInt()
            }
            val detailUrl = source.readString()
            val isPlayUrlNull = source.readInt() == 0
            var playUrl: PlayUrl? = null
            if (!isPlayUrlNull) {
                playUrl = PlayUrl.CREATOR.createFromParcel(source)
            }
            val isRestrictKidNull = source.readInt() == 0
            var restrictKid: Int? = null
            if (!isRestrictKidNull) {
                restrictKid = source.readInt()
            }
            val releaseDate = source.readString()
            val genre = source.readString()
            val postTitle = source.readString()
            // builtIn is non-nullable, so it has no presence flag and is stored as a single Int,
            // where nonzero means true.
            val builtIn = source.readInt() != 0
            val isStillsNull = source.readInt() == 0
            var stills: Image? = null
            if (!isStillsNull) {
                stills = Image.CREATOR.createFromParcel(source)
            }
            val isTrailerNull = source.readInt() == 0
            var trailer: Trailer? = null
            if (!isTrailerNull) {
                // Trailer's creator is obtained through kotlinx.parcelize, whereas Image, PlayUrl,
                // ResourceDetectors and ExplainBean are read through their CREATOR fields.
                trailer = parcelableCreator<Trailer>().createFromParcel(source)
            }
            val countryName = source.readString()
            val isHasResourceNull = source.readInt() == 0
            var hasResource: Boolean? = null
            if (!isHasResourceNull) {
                hasResource = source.readInt() != 0
            }
            val ops = source.readString()
            val isResourceDetectorNull = source.readInt() == 0
            var resourceDetector: ResourceDetectors? = null
            if (!isResourceDetectorNull) {
                resourceDetector = ResourceDetectors.CREATOR.createFromParcel(source)
            }
            val isExplainNull = source.readInt() == 0
            var explains: List<ExplainBean>? = null
            if (!isExplainNull) {
                // Reads the count the writer put after the presence flag, then reads that many
                // ExplainBean records into a list presized to the count. For example, two explains
                // are laid out as 1, 2, first, second.
                val size = source.readInt()
                val list = ArrayList<ExplainBean>(size)
                size.run {
                    for (index in 0 until this) {
                        list.add(ExplainBean.CREATOR.createFromParcel(source))
                    }
                }
                explains = list
            }
            val imdbRate = source.readString()
            val corner = source.readString()
            val duration = source.readString()
            val isDurationSecondsNull = source.readInt() == 0
            var durationSeconds: Int? = null
            if (!isDurationSecondsNull) {
                durationSeconds = source.readInt()
            }
            // writeToParcel writes these three values last, so they are read last here.
            val loadCoverSuccess = source.readInt() != 0
            val coverCache = source.readInt() != 0
            val loadCoverDuration = source.readLong()
            // Arguments are passed by position, so their order must match the primary
            // constructor's parameter list.
            return Subject(subjectId, title, cover, subjectType, detailUrl, playUrl, restrictKid, releaseDate, genre, postTitle, builtIn, stills, trailer,
                    countryName, hasResource, ops, resourceDetector, explains, imdbRate, corner, duration, durationSeconds, loadCoverSuccess, coverCache, loadCoverDuration)
        }

        /**
         * Returns an array of the requested size holding only nulls, which the Parcelable.Creator
         * contract expects.
         */
        override fun newArray(size: Int): Array<Subject?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reports no special contents, such as file descriptors, for this object.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each write must keep the same position as its matching read in createFromParcel, because
     * adding or moving a field on one side only shifts every later read. flags is passed unchanged
     * to the nested objects.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(subjectId)
        dest.writeString(title)
        if (cover == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            cover?.writeToParcel(dest, flags)
        }
        if (subjectType == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            subjectType?.let {
                dest.writeInt(it)
            }
        }
        dest.writeString(detailUrl)
        if (playUrl == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            playUrl?.writeToParcel(dest, flags)
        }
        if (restrictKid == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            restrictKid?.let {
                dest.writeInt(it)
            }
        }
        dest.writeString(releaseDate)
        dest.writeString(genre)
        dest.writeString(postTitle)
        dest.writeInt(if (builtIn) 1 else 0)
        if (stills == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            stills?.writeToParcel(dest, flags)
        }
        if (trailer == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            trailer?.writeToParcel(dest, flags)
        }
        dest.writeString(countryName)
        if (hasResource == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // When present, hasResource takes two Ints: the flag 1, then 1 for true or 0 for
            // false.
            dest.writeInt(if (hasResource == true) 1 else 0)
        }
        dest.writeString(ops)
        if (resourceDetector == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            resourceDetector?.writeToParcel(dest, flags)
        }
        if (explains == null) {
            dest.writeInt(0)
        } else {
            // The flag is followed by the list size and then each element. An empty list is
            // written as 1 then 0 and reads back as an empty list, not as null.
            dest.writeInt(1)
            explains?.run {
                dest.writeInt(this.size)
                this.forEach {
                    it.writeToParcel(dest, flags)
                }
            }
        }
        dest.writeString(imdbRate)
        dest.writeString(corner)
        dest.writeString(duration)
        // Gson fills durationSeconds from either the seconds key or the durationSeconds key, but
        // the parcel stores it by position like the other nullable Ints.
        if (durationSeconds == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            durationSeconds?.let {
                dest.writeInt(it)
            }
        }
        // The @Transient load-state fields are parcelled even though Gson ignores them, so their
        // values survive when a Subject is passed between components.
        dest.writeInt(if (loadCoverSuccess) 1 else 0)
        dest.writeInt(if (coverCache) 1 else 0)
        dest.writeLong(loadCoverDuration)
    }
}
