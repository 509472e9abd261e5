/*
 * Draws a match list from one SeasonTabListState at a time: renderSeasonState redraws the rows,
 * spinner, empty scene and error view from the state it is given, while bindViewModel, called from
 * initData, is where a subclass connects its view model. User actions (reaching either end,
 * pulling, the buttons, a reminder toggle) leave through the open callbacks and onNotifyChanged.
 * One-shot signals in the state (scroll target, prepended and appended counts, message, outcome)
 * are acted on during render, and the last message and outcome are remembered so an unchanged
 * state does not show them again.
 */
package com.transsion.livesports.ui.matches

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.transsion.livesports.R
import com.transsion.livesports.base.BaseFragment
import com.transsion.livesports.bean.LiveListItem
import com.transsion.livesports.bean.TeamInfo
import com.transsion.livesports.data.matches.model.MatchItem
import com.transsion.livesports.ui.matches.util.MatchListEmptyStateBinder
import com.transsion.livesports.ui.matches.util.ScrollPreservingLayoutManager
import databinding.MatchListTabBinding
import dn.AdRepository
import eo.BadgeManager
import th.AdManager
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * A tab that lists matches by day (a season's timeline or the reminders list): rows with a
 * reminder toggle, paging at either end, the empty / error states, and the optional refresh
 * button, calendar button and "to current" pill. Subclasses bind their view model and answer the
 * hooks.
 */
abstract class BaseMatchListTabFragment : BaseFragment<MatchListTabBinding>() {

    private val rowsAdapter = RowsAdapter()
    /**
     * Used during render to read the first visible row and to jump to rows; null until initView.
     */
    private var layoutManager: ScrollPreservingLayoutManager? = null
    /**
     * The host's error or offline view currently added over the list; each render removes it
     * before deciding again.
     */
    private var errorOverlay: View? = null
    /**
     * Last toast message seen; a message shows only when this changes, and a return to null lets
     * the same message show again later.
     */
    private var shownErrorRes: Int? = null
    /**
     * Same rule as shownErrorRes, for the outcome text.
     */
    private var shownOutcome: String? = null

    abstract fun bindViewModel()

    abstract fun onNotifyChanged(item: LiveListItem, subscribe: Boolean)

    open fun getEmptyScene(): MatchListEmptyStateBinder.Scene = MatchListEmptyStateBinder.Scene.NO_MATCH_IN_SEASON
    open fun getEmptyTitleRes(scene: MatchListEmptyStateBinder.Scene): Int = MatchListEmptyStateBinder.getMessageRes(scene)
    open fun getEmptySubtitleRes(scene: MatchListEmptyStateBinder.Scene): Int? = null

    /** True: a load error shows the host's state view (error or offline, with retry). */
    open fun useProviderForEmpty(): Boolean = false
    /**
     * showsRefreshFab, canPullToRefresh, canShowPullDownHint and hasCalendarFab are read once in
     * initView; showsToCurrentPill is read on each render and canLoadMoreBottom on each scroll
     * event.
     */
    open fun showsRefreshFab(): Boolean = false
    open fun showsToCurrentPill(): Boolean = false
    open fun canPullToRefresh(): Boolean = true
    open fun canLoadMoreBottom(): Boolean = true
    open fun canShowPullDownHint(): Boolean = true
    open fun hasCalendarFab(): Boolean = false

    open fun onReload() {}
    /**
     * Pull-to-refresh and the refresh button both fall back to onReload unless a subclass
     * overrides them separately.
     */
    open fun onRefreshRequested() = onReload()
    open fun onRefreshSelectedDate() = onReload()
    open fun onScrollToCurrent() {}
    open fun onCalendarRequested() {}
    open fun onLoadMoreTop() {}
    open fun onLoadMoreBottom() {}
    open fun onRowsAppended() {}
    open fun onRowsPrepended() {}
    open fun onListUpdated() {}
    open fun onSeasonChanged() {}

    override fun getViewBinding(inflater: LayoutInflater): MatchListTabBinding = MatchListTabBinding.inflate(inflater)

    override fun initView(view: View, savedInstanceState: Bundle?) {
        val b = viewBinding ?: return
        layoutManager = ScrollPreservingLayoutManager(requireContext())
        b.lsRvMatchList.layoutManager = layoutManager
        b.lsRvMatchList.adapter = rowsAdapter
        b.lsRvMatchList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // These checks run on every scroll step toward an edge already reached, so
                // onLoadMoreTop and onLoadMoreBottom can be called several times for one reach;
                // the top has no hook gating it.
                if (dy < 0 && !recyclerView.canScrollVertically(-1)) onLoadMoreTop()
                if (dy > 0 && canLoadMoreBottom() && !recyclerView.canScrollVertically(1)) onLoadMoreBottom()
            }
        })
        b.lsSrlMatchList.isEnabled = canPullToRefresh()
        b.lsSrlMatchList.setOnRefreshListener { onRefreshRequested() }
        b.lsLlMatchPullDownHint.isVisible = canShowPullDownHint()
        b.lsTvMatchRefresh.isVisible = showsRefreshFab()
        b.lsTvMatchRefresh.setOnClickListener { onRefreshSelectedDate() }
        b.lsTvMatchCalendar.isVisible = hasCalendarFab()
        b.lsTvMatchCalendar.setOnClickListener { onCalendarRequested() }
        b.lsTvMatchToCurrent.setOnClickListener { onScrollToCurrent() }
    }

    override fun initData(view: View, savedInstanceState: Bundle?) {
        bindViewModel()
    }

    open fun renderSeasonState(state: SeasonTabListState) {
        val b = viewBinding ?: return
        val phase = state.phase
        // The spinner shows only for a first load with no rows; a reload over existing rows keeps
        // the rows visible instead.
        b.lsPbMatchList.isVisible = phase == SeasonTabPhase.InitialLoading && state.items.isEmpty()
        // Any phase other than the first load ends the swipe-refresh animation a pull started.
        if (phase != SeasonTabPhase.InitialLoading) b.lsSrlMatchList.isRefreshing = false
        // The pill leads back from a picked day to the current matches.
        b.lsTvMatchToCurrent.isVisible = showsToCurrentPill() && state.anchorTime != null
        showErrorOverlay(phase == SeasonTabPhase.Error)
        if (phase == SeasonTabPhase.Empty) {
            // A picked day with no matches gets its own scene; otherwise the subclass chooses,
            // NO_MATCH_IN_SEASON by default.
            val scene = if (state.anchorTime != null) MatchListEmptyStateBinder.Scene.NO_MATCH_ON_DAY else getEmptyScene()
            MatchListEmptyStateBinder.showScene(b.lsLlMatchListEmpty, scene)
            b.lsTvMatchListEmptyMessage.setText(getEmptyTitleRes(scene))
            val subtitle = getEmptySubtitleRes(scene)
            b.lsTvMatchListEmptySubtitle.isVisible = subtitle != null
            subtitle?.let { b.lsTvMatchListEmptySubtitle.setText(it) }
        } else {
            MatchListEmptyStateBinder.hide(b.lsLlMatchListEmpty)
        }
        // Rows are replaced in full on each render; selectedMatchId disables that match's reminder
        // toggle while its request is pending.
        rowsAdapter.submit(state.items, state.selectedMatchId)
        state.pendingScrollRow?.let {
            // Puts the target row at the top with zero offset.
            layoutManager?.scrollToPositionWithOffset(it.row, 0)
            onRowsPrepended()
        }
        if (state.prependedRowCount > 0) {
            // Keeps the rows on screen in place while older rows are added above them.
            val first = layoutManager?.findFirstVisibleItemPosition() ?: 0
            // For example, with row 3 at the top and 5 rows prepended, the list jumps to row 8,
            // which is that same row under its new index.
            layoutManager?.scrollToPositionWithOffset(first + state.prependedRowCount, 0)
            onRowsPrepended()
        }
        if (state.appendRowCount > 0) onRowsAppended()
        // Each message is shown once, then the subclass clears it from its state.
        if (state.errorMessageRes != shownErrorRes) {
            shownErrorRes = state.errorMessageRes
            shownErrorRes?.let {
                BadgeManager.showToast(requireContext(), it)
                // onListUpdated runs only when a new non-null message appears, not on every
                // render.
                onListUpdated()
            }
        }
        if (state.outcomeText != shownOutcome) {
            shownOutcome = state.outcomeText
            shownOutcome?.let {
                Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show()
                // onSeasonChanged likewise runs only for a new non-null outcome.
                onSeasonChanged()
            }
        }
    }

    /**
     * Removing the old overlay first means renders that stay in the Error phase replace the view
     * instead of stacking copies. Without a view factory, or when the subclass does not opt in, a
     * toast is shown instead, on every render in the Error phase.
     */
    private fun showErrorOverlay(show: Boolean) {
        val b = viewBinding ?: return
        errorOverlay?.let { (it.parent as? ViewGroup)?.removeView(it) }
        errorOverlay = null
        if (!show) return
        val factory = AdRepository.viewFactory.takeIf { useProviderForEmpty() }
        if (factory == null) {
            BadgeManager.showToast(requireContext(), R.string.ls_matches_list_load_error)
            return
        }
        val ctx = requireContext()
        // Connectivity at render time picks the error view or the offline view; both retry through
        // onReload.
        val overlay = if (AdManager.isConnected()) factory.createErrorView(ctx) { onReload() } else factory.createOfflineView(ctx) { onReload() }
        errorOverlay = overlay
        b.root.addView(overlay, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /** The reminder toggle's item for a match row. */
    private fun MatchItem.toLiveListItem() = LiveListItem(
        matchId = matchId, startTime = startTime, status = status, sportType = sportType,
        leagueName = leagueName, leagueId = leagueId, h5Link = h5Link, isSubscribed = isCollect,
        team1 = team1?.let { TeamInfo(id = it.id, name = it.name, avatar = it.avatar) },
        team2 = team2?.let { TeamInfo(id = it.id, name = it.name, avatar = it.avatar) },
    )

    /**
     * Two view types, 0 for a date header and 1 for a match row, each with an anonymous holder.
     * Each submit calls notifyDataSetChanged, so every visible row rebinds and no change animation
     * runs.
     */
    private inner class RowsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var rows: List<ListRow> = emptyList()
        private var pendingMatchId: String? = null

        fun submit(newRows: List<ListRow>, pending: String?) {
            rows = newRows
            pendingMatchId = pending
            notifyDataSetChanged()
        }

        override fun getItemViewType(position: Int): Int = if (rows[position] is ListRow.DateHeaderRow) 0 else 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layout = if (viewType == 0) R.layout.ls_item_match_date_header else R.layout.ls_item_match_row
            return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (val row = rows[position]) {
                is ListRow.DateHeaderRow -> (holder.itemView as TextView).text = row.date.format(DAY_FORMAT)
                is ListRow.MatchItemRow -> bindMatch(holder.itemView, row.match)
            }
        }

        private fun bindMatch(view: View, match: MatchItem) {
            view.findViewById<TextView>(R.id.ls_tv_match_teams).text =
                view.context.getString(R.string.ls_match_teams, match.team1?.name.orEmpty(), match.team2?.name.orEmpty())
            view.findViewById<TextView>(R.id.ls_tv_match_time).text =
                Instant.ofEpochMilli(match.startTime).atZone(ZoneId.systemDefault()).format(TIME_FORMAT)
            val notify = view.findViewById<TextView>(R.id.ls_tv_match_notify)
            notify.setText(if (match.isCollect) R.string.ls_match_notify_on else R.string.ls_match_notify_off)
            notify.isSelected = match.isCollect
            notify.isEnabled = match.matchId != pendingMatchId
            // The toggle asks for the opposite of the current isCollect; the row itself changes
            // only when a later state brings updated items.
            notify.setOnClickListener { onNotifyChanged(match.toLiveListItem(), !match.isCollect) }
        }

        override fun getItemCount(): Int = rows.size
    }

    private companion object {
        /**
         * Locale.ENGLISH keeps day and month names in English whatever the device language is.
         */
        val DAY_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("EEE, d MMM", Locale.ENGLISH)
        val TIME_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm", Locale.ENGLISH)
    }
}
