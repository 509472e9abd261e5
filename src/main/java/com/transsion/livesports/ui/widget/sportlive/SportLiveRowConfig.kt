package com.transsion.livesports.ui.widget.sportlive

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.transsion.livesports.bean.LiveListItem
import com.transsion.livesports.data.matches.MatchSubscriptionOutcome
import com.transsion.livesports.ui.util.MatchTimeDescDisplayScene

/** What a live row's cards do on click and on the reminder button. */
class SportLiveRowCallbacks(
    val onSubscribeClick: (LiveListItem, Boolean) -> Unit,
    val onLiveClick: (LiveListItem) -> Unit,
)

/** The reminder button's action and what the cards show. */
class SportLiveRowActions(
    val subscribeAction: ((LiveListItem, Boolean) -> Unit)?,
    val showBadge: Boolean = true,
    val showLabel: Boolean = true,
)

/** One live row of an op: where it sits (channel, op, page) and how its cards behave. */
class SportLiveRowConfig(
    val channelId: Int,
    val opId: String,
    val title: String,
    val ops: String?,
    val pagePath: String,
    callbacks: SportLiveRowCallbacks,
) {
    val scene = MatchTimeDescDisplayScene.LIST
    val itemStyle = 0
    val onItemClick: ((LiveListItem) -> Unit)? = callbacks.onLiveClick
    val onItemExposure: ((LiveListItem) -> Unit)? = null
    val onMoreClick: (() -> Unit)? = null
    val rowActions = SportLiveRowActions(callbacks.onSubscribeClick)
    val onSubscribeResult: ((LiveListItem, Boolean, MatchSubscriptionOutcome) -> Unit)? = null
}

/** The gap between two cards. */
class SportLiveItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) > 0) outRect.left = (8 * view.resources.displayMetrics.density).toInt()
    }
}
