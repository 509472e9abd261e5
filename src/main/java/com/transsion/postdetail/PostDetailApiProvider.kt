/*
 * Implements the post-detail API so that other modules get the Shorts feed page as a plain
 * Fragment.
 */
package com.transsion.postdetail

import androidx.fragment.app.Fragment
import com.transsion.postdetail.eshorts.EShortsFragment
import com.transsion.postdetailapi.IPostDetailApi

/** The post-detail module's router service. */
class PostDetailApiProvider : IPostDetailApi {
    override fun createShortsStaggeredFragment(): Fragment = EShortsFragment()
}
