/*
 * Shows the reminders tab of a match list for one sport, on top of the shared match-list base
 * fragment. The base class calls the overridden hooks. They choose the empty-state text and which
 * gestures and controls appear, and they pass load, reload, load-more and reminder-toggle events
 * to a RemindersTabViewModel keyed by sportId. UI state from that view model is drawn through
 * renderSeasonState.
 */
package com.transsion.livesports.ui.matches.reminders

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.transsion.livesports.R
import com.transsion.livesports.bean.LiveListItem
import com.transsion.livesports.ui.matches.BaseMatchListTabFragment
import com.transsion.livesports.ui.matches.util.MatchListEmptyStateBinder
import com.transsion.livesports.viewmodel.RemindersTabViewModel
import login.LoginGate

class RemindersTabFragment : BaseMatchListTabFragment() {

    /**
     * Comes from the arguments that newInstance writes; requireArguments throws if the fragment
     * was created without a bundle, and a missing key yields an empty string.
     */
    private val sportId: String by lazy { requireArguments().getString("sportId") ?: "" }
    override fun getEmptyScene(): MatchListEmptyStateBinder.Scene = MatchListEmptyStateBinder.Scene.NO_REMINDERS

    /**
     * Only NO_REMINDERS gets reminder-specific text; other scenes fall back to the base title and
     * to no subtitle.
     */
    override fun getEmptyTitleRes(scene: MatchListEmptyStateBinder.Scene): Int =
        when (scene) {
            MatchListEmptyStateBinder.Scene.NO_REMINDERS -> R.string.ls_matches_reminders_empty
            else -> super.getEmptyTitleRes(scene)
        }

    override fun getEmptySubtitleRes(scene: MatchListEmptyStateBinder.Scene): Int? =
        when (scene) {
            MatchListEmptyStateBinder.Scene.NO_REMINDERS -> R.string.ls_matches_reminders_empty_subtitle
            else -> null
        }

    override fun useProviderForEmpty(): Boolean = true
    override fun showsRefreshFab(): Boolean = true
    override fun showsToCurrentPill(): Boolean = false
    override fun canPullToRefresh(): Boolean = false
    override fun canLoadMoreBottom(): Boolean = true
    override fun canShowPullDownHint(): Boolean = false

    /**
     * The factory reads sportId, so the first use of viewModel also needs the arguments bundle.
     */
    private val viewModel: RemindersTabViewModel by viewModels { RemindersTabViewModel.Factory(sportId) }

    companion object {
        fun newInstance(sportId: String, ops: String?): RemindersTabFragment {
            val fragment = RemindersTabFragment()
            val bundle = Bundle()
            bundle.putString("sportId", sportId)
            bundle.putString("ops", ops)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        // Taking the hint out of its parent, beyond canShowPullDownHint returning false, keeps it
        // out of layout entirely; a hint without a ViewGroup parent is left in place.
        removePullDownHint(view)
    }

    private fun removePullDownHint(view: View) {
        val hint = view.findViewById<View>(R.id.ls_ll_match_pull_down_hint)
        val parent = hint.parent as? ViewGroup ?: return
        parent.removeView(hint)
    }

    override fun bindViewModel() {
        // Tied to viewLifecycleOwner so updates stop once the view is destroyed.
        viewModel.uiState.observe(viewLifecycleOwner) { state -> renderSeasonState(state) }
    }

    override fun onReload() {
        viewModel.refresh()
    }

    override fun lazyLoadData() {
        viewModel.loadInitialIfNeeded()
    }

    override fun onLoadMoreBottom() {
        viewModel.loadMore()
    }

    override fun onRowsAppended() {
        viewModel.clearError()
    }

    override fun onNotifyChanged(item: LiveListItem, subscribe: Boolean) {
        // A detached fragment ignores the toggle.
        val activity = activity ?: return
        // Toggle the reminder once logged in; otherwise start the login flow.
        LoginGate.requireLogin(
            activity,
            { viewModel.toggleSubscription(item, subscribe) },
            { LoginGate.startLogin(activity) }
        )
    }

    override fun onSeasonChanged() { viewModel.dismissSubscriptionMessage() }

}
