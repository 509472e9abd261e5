package com.transsion.postdetailapi

import androidx.fragment.app.Fragment

/** The post-detail module's service, looked up through the router. */
interface IPostDetailApi {
    /** The Shorts tab's staggered feed page. */
    fun createShortsStaggeredFragment(): Fragment
}
