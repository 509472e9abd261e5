package com.transsion.postdetail.eshorts

import com.transsion.moviedetailapi.bean.PostSubjectBean

/** The Shorts feed's first page last loaded, kept for the app's run to be shown at once on the next refresh. */
object EShortsCache {
    @Volatile
    private var firstPage: PostSubjectBean? = null

    fun pending(): PostSubjectBean? = firstPage

    fun store(page: PostSubjectBean) {
        firstPage = page
    }
}
