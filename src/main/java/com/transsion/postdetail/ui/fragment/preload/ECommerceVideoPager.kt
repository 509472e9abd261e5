package com.transsion.postdetail.ui.fragment.preload

/**
 * The e-commerce video page's paging: the entry subject (the video opened) is asked for until a page
 * has loaded, so that it comes first; later pages follow without it.
 */
internal class ECommerceVideoPager(private val entrySubjectId: String, private val postId: String?) {
    @Volatile
    private var entryLoaded = false

    data class RequestConfig(val page: String, val perPage: Int, val entrySubjectId: String?, val postId: String?)

    fun requestPage(page: String) = RequestConfig(page, PER_PAGE, entrySubjectId.takeUnless { entryLoaded }, postId)

    fun markPageLoaded(page: String) {
        entryLoaded = true
    }

    private companion object {
        const val PER_PAGE = 8
    }
}
