/*
 * Shows the match's betting-centre advertisers in a plain vertical list. Each time the view
 * model's result LiveData emits, the adapter's whole list is replaced. Loading starts from
 * onViewCreated with the match id taken from the arguments.
 */
package com.transsion.livesports.detail.ui.tab

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.transsion.livesports.R
import com.transsion.livesports.detail.ui.adapter.AdvertiserAdapter
import com.transsion.livesports.detail.viewmodel.LiveSportsBetViewModel

/** The betting-centre tab: the advertisers for the match. */
class LiveSportsBetFragment : Fragment() {
    private val viewModel: LiveSportsBetViewModel by viewModels()
    private val adapter = AdvertiserAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            id = R.id.rvBet
            layoutManager = LinearLayoutManager(context)
            adapter = this@LiveSportsBetFragment.adapter
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Observed with the view lifecycle, so a recreated view receives the latest value again
        // and no update reaches a destroyed view.
        viewModel.result.observe(viewLifecycleOwner) { adapter.setList(it) }
        // A missing matchId argument is passed on as an empty string.
        viewModel.loadAdvertisers(arguments?.getString("matchId").orEmpty())
    }

    companion object {
        /**
         * The Bundle keys here must match the ones read back: this fragment reads "matchId".
         */
        fun newInstance(matchId: String, leagueId: String, betFrom: String) = LiveSportsBetFragment().apply {
            arguments = Bundle().apply {
                putString("matchId", matchId)
                putString("league_id", leagueId)
                putString("bet_from", betFrom)
            }
        }
    }
}
