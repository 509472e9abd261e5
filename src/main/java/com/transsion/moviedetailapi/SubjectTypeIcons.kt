package com.transsion.moviedetailapi

import androidx.annotation.DrawableRes
import com.transsion.home.R

/** The small icon put before a subject's year line. */
object SubjectTypeIcons {
    @DrawableRes
    fun getIconRes(subjectType: Int?): Int =
        if (subjectType == SubjectType.MUSIC.value) R.drawable.ic_subject_music else R.drawable.ic_subject_video
}
