// Stand-in for the post-detail module's router service, whose shorts feed page is not in this app:
// the Shorts tab gets a plain empty page.
package com.transsion.postdetail

import androidx.fragment.app.Fragment
import com.transsion.postdetailapi.IPostDetailApi

class PostDetailApiProvider : IPostDetailApi {
    override fun createShortsStaggeredFragment(): Fragment = Fragment()
}
