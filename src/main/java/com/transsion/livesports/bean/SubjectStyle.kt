package com.transsion.livesports.bean

import androidx.annotation.Keep

/** How a subject's card is shaped in its lists: a SubjectLayoutStyle value. */
@Keep
data class SubjectStyle(var shape: Int? = null)
