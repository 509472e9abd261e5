/*
 * Binds LiveListItem rows to horizontal cards through a ListAdapter whose diff matches rows by
 * matchId and compares whole items. A card shows the league, both team names, a live badge or the
 * formatted start time, and a reminder button for matches that are not live. Clicking the button
 * calls the subscribe action with the item and the opposite of its current subscription.
 * setPendingMatchId disables the button of the match in flight and rebinds only the affected
 * cards. Exposure is reported on every bind.
 */
package com.transsion.livesports.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.transsion.livesports.R
import com.transsion.livesports.bean.LiveListItem
import com.transsion.livesports.bean.StatusLive
import com.transsion.livesports.ui.util.MatchTimeDescDisplayScene
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Horizontal match cards: league, teams, live state or start time, and a reminder button for
 * matches not yet live. The button of the match whose subscription is in flight is disabled.
 */
class LiveListAdapter(
    private val scene: MatchTimeDescDisplayScene,
    @Suppress("unused") itemStyle: Int,
    private val onItemClick: ((LiveListItem) -> Unit)?,
    private val onItemExposure: ((LiveListItem) -> Unit)?,
    @Suppress("unused") onMoreClick: (() -> Unit)?,
) : ListAdapter<LiveListItem, LiveListAdapter.CardHolder>(Diff) {

    private var subscribeAction: ((LiveListItem, Boolean) -> Unit)? = null
    private var showBadge = true
    private var showLabel = true
    /**
     * Match id of the subscription request in flight, or null when none is. Only one id is held at
     * a time.
     */
    private var pendingMatchId: String? = null

    class CardHolder(view: View) : RecyclerView.ViewHolder(view) {
        val league: TextView = view.findViewById(R.id.ls_tv_live_league)
        val teams: TextView = view.findViewById(R.id.ls_tv_live_teams)
        val time: TextView = view.findViewById(R.id.ls_tv_live_time)
        val subscribe: TextView = view.findViewById(R.id.ls_tv_live_subscribe)
    }

    fun setSubscribeAction(action: (LiveListItem, Boolean) -> Unit) {
        subscribeAction = action
    }

    fun setShowBadge(show: Boolean) {
        showBadge = show
    }

    fun setShowLabel(show: Boolean) {
        showLabel = show
    }

    /** Rebinds the cards of the match that was and the match that is in flight. */
    fun setPendingMatchId(matchId: String?) {
        // Holds both the old and the new id, so both cards rebind: moving from A to null
        // re-enables A. Passing the same id again rebinds that card once. The null check keeps
        // cards without a match id from matching a null entry.
        val changed = setOf(pendingMatchId, matchId)
        pendingMatchId = matchId
        currentList.forEachIndexed { index, item -> if (item.matchId != null && item.matchId in changed) notifyItemChanged(index) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardHolder =
        CardHolder(LayoutInflater.from(parent.context).inflate(R.layout.ls_item_live_card, parent, false))

    override fun onBindViewHolder(holder: CardHolder, position: Int) {
        val item = getItem(position)
        val live = item.statusLive == StatusLive.Living
        holder.league.text = item.leagueName
        holder.league.visibility = if (showLabel) View.VISIBLE else View.GONE
        holder.teams.text = holder.itemView.context.getString(R.string.ls_live_teams, item.team1?.name.orEmpty(), item.team2?.name.orEmpty())
        // The badge replaces the time only when the match is live and badges are on. Otherwise the
        // start time shows, even for a live match.
        holder.time.text = if (live && showBadge) {
            holder.itemView.context.getString(R.string.ls_live_badge)
        } else {
            val pattern = if (scene == MatchTimeDescDisplayScene.LIST) "dd MMM HH:mm" else "EEE dd MMM yyyy HH:mm"
            // A null start time formats as the epoch. SimpleDateFormat uses the device's default
            // time zone.
            SimpleDateFormat(pattern, Locale.US).format(Date(item.startTime ?: 0L))
        }
        val subscribed = item.isSubscribed == true
        holder.subscribe.visibility = if (live) View.GONE else View.VISIBLE
        holder.subscribe.setText(if (subscribed) R.string.ls_live_reminder_set else R.string.ls_live_notify_me)
        // A card without a match id is disabled while nothing is pending, because both sides are
        // null then.
        holder.subscribe.isEnabled = item.matchId != pendingMatchId
        // The target state is captured at bind time, so the card must rebind with the new
        // isSubscribed before the next click asks for the other state.
        holder.subscribe.setOnClickListener { subscribeAction?.invoke(item, !subscribed) }
        holder.itemView.setOnClickListener { onItemClick?.invoke(item) }
        // Runs on every bind, so scrolling back to a card or rebinding it reports the same item
        // again.
        onItemExposure?.invoke(item)
    }

    private object Diff : DiffUtil.ItemCallback<LiveListItem>() {
        override fun areItemsTheSame(oldItem: LiveListItem, newItem: LiveListItem) = oldItem.matchId == newItem.matchId

        /**
         * Uses LiveListItem's equals, so any change it detects rebinds the whole card.
         */
        override fun areContentsTheSame(oldItem: LiveListItem, newItem: LiveListItem) = oldItem == newItem
    }
}
