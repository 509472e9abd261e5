/*
 * Shows one season's standings as a flat list of text rows. The season id comes from the arguments
 * and is handed to the view model's factory. Each state the view model emits rebuilds every row
 * from the standings and decides whether the spinner or the message is visible, so both show only
 * while there are no rows. Tapping the message asks the view model to refresh.
 */
package com.transsion.livesports.ui.matches.season

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.transsion.livesports.R
import com.transsion.livesports.bean.LeagueStandingsRespData
import com.transsion.livesports.viewmodel.SeasonStandingsViewModel

/** The standings table of one season: a header per group, then one row per team by rank. */
class SeasonStandingsFragment : Fragment() {

    /**
     * This is read lazily, on the first use of the view model in onViewCreated. A fragment with no
     * arguments throws from requireArguments, and a missing key gives an empty id.
     */
    private val seasonId: String by lazy { requireArguments().getString(ARG_SEASON_ID).orEmpty() }

    /**
     * The factory receives the season id, so the fragment must carry its arguments, as newInstance
     * sets them, before the view is created.
     */
    private val viewModel: SeasonStandingsViewModel by viewModels {
        SeasonStandingsViewModel.SeasonStandingsViewModelFactory(seasonId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.ls_fragment_season_standings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.ls_rv_season_standings)
        val loading = view.findViewById<View>(R.id.ls_pb_season_standings_loading)
        val message = view.findViewById<TextView>(R.id.ls_tv_season_standings_message)
        val adapter = RowsAdapter()
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        message.setOnClickListener { viewModel.refresh() }
        viewModel.stateLiveData.observe(viewLifecycleOwner) { state ->
            val rows = state.standings?.let(::toRows).orEmpty()
            adapter.submit(rows)
            // Rows kept from an earlier state hide the spinner during a reload.
            loading.isVisible = state.loading && rows.isEmpty()
            // The message needs loaded to be set. The error flag only picks the text: for example,
            // error with loaded false shows neither the error text nor the empty text.
            message.isVisible = state.loaded && rows.isEmpty()
            message.setText(if (state.error) R.string.ls_standings_load_error else R.string.ls_standings_empty)
        }
        // Runs on every view creation, after the observer is attached, so the first state it emits
        // already reaches the list.
        viewModel.load()
    }

    /**
     * Each group yields its header (the local name, else the group name, or no header when both
     * are null) followed by its members sorted by rank, with unranked members last. For example,
     * ranks 2, null, 1 give rows 1, then 2, then the unranked member shown as rank 0.
     */
    private fun toRows(data: LeagueStandingsRespData): List<String> =
        data.groupList.orEmpty().flatMap { group ->
            val header = listOfNotNull(group.localGroup ?: group.group)
            header + group.memberList.orEmpty().sortedBy { it.rank ?: Int.MAX_VALUE }.map { m ->
                getString(
                    R.string.ls_standings_row, m.rank ?: 0, m.localTeamName ?: m.teamName.orEmpty(),
                    m.played ?: 0, m.won ?: 0, m.drawn ?: 0, m.lost ?: 0, m.goalDifference ?: 0, m.points ?: 0,
                )
            }
        }

    /**
     * The whole list is replaced on each submit and every row is redrawn; there is no diffing.
     */
    private class RowsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var rows: List<String> = emptyList()

        fun submit(newRows: List<String>) {
            rows = newRows
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.ls_item_standings_row, parent, false)
            ) {}

        /**
         * The cast requires the root of ls_item_standings_row to be a TextView.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = rows[position]
        }

        override fun getItemCount(): Int = rows.size
    }

    companion object {
        private const val ARG_SPORT_ID = "sportId"
        private const val ARG_SEASON_ID = "seasonId"
        private const val ARG_PAGE_PATH = "pagePath"

        /**
         * This fragment reads back only the season id; the sport id and page path are stored in
         * the arguments alongside it.
         */
        fun newInstance(sportId: String, seasonId: String, pagePath: String): SeasonStandingsFragment =
            SeasonStandingsFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_SPORT_ID, sportId)
                    putString(ARG_SEASON_ID, seasonId)
                    putString(ARG_PAGE_PATH, pagePath)
                }
            }
    }
}
