/*
 * Supplies BRVAH's load-more footer: getRootView inflates one footer layout, and the four getters
 * return child views of it by id, which BaseLoadMoreView switches between by load state.
 */
package com.transsion.livesports.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.transsion.livesports.R

/** The list footer of the sports pages: loading, failed (tap to retry) or no more. */
class LoadMoreView : BaseLoadMoreView() {
    /**
     * attachToRoot is false because the RecyclerView attaches the footer view itself.
     */
    override fun getRootView(parent: ViewGroup): View =
        LayoutInflater.from(parent.context).inflate(R.layout.ls_view_load_more, parent, false)

    override fun getLoadingView(holder: BaseViewHolder): View = holder.getView(R.id.ls_load_more_loading)

    override fun getLoadComplete(holder: BaseViewHolder): View = holder.getView(R.id.ls_load_more_complete)

    override fun getLoadEndView(holder: BaseViewHolder): View = holder.getView(R.id.ls_load_more_end)

    override fun getLoadFailView(holder: BaseViewHolder): View = holder.getView(R.id.ls_load_more_fail)
}
