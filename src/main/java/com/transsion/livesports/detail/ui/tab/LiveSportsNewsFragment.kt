/*
 * Pages the match's news into a load-more list. The first fetch runs from onViewCreated, and
 * reaching the list's end triggers a fetch with the load-more flag set. One observer both fills
 * the list and settles the footer. The loadingMore field, set only by the load-more listener,
 * decides whether an emitted page is appended or replaces the list. The view model's failed and
 * end flags then choose the footer state.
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
import com.transsion.livesports.detail.ui.adapter.NewsAdapter
import com.transsion.livesports.detail.viewmodel.LiveSportsNewsViewModel
import com.transsion.livesports.ui.adapter.LoadMoreView

/** The News tab: the match's news, paged. */
class LiveSportsNewsFragment : Fragment() {
    private val viewModel: LiveSportsNewsViewModel by viewModels()
    private val adapter = NewsAdapter()
    /**
     * True only between a load-more request and its result. It is cleared after every result, so
     * the next non-paging result replaces the list.
     */
    private var loadingMore = false
    private val matchId: String by lazy { arguments?.getString("matchId").orEmpty() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            id = R.id.rvNews
            layoutManager = LinearLayoutManager(context)
            adapter = this@LiveSportsNewsFragment.adapter
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter.loadMoreModule.loadMoreView = LoadMoreView()
        adapter.loadMoreModule.setOnLoadMoreListener {
            loadingMore = true
            viewModel.fetchNews(matchId, true)
        }
        viewModel.result.observe(viewLifecycleOwner) { items ->
            if (loadingMore) adapter.addData(items) else adapter.setList(items)
            loadingMore = false
            // Failure is checked before end, so a failed page shows the retry footer even if the
            // end flag is also set. loadMoreComplete lets the next scroll to the bottom request
            // another page.
            if (viewModel.isLoadMoreFailed) adapter.loadMoreModule.loadMoreFail()
            else if (viewModel.isLoadMoreEnd) adapter.loadMoreModule.loadMoreEnd() else adapter.loadMoreModule.loadMoreComplete()
        }
        viewModel.fetchNews(matchId, false)
    }

    companion object {
        fun newInstance(matchId: String) = LiveSportsNewsFragment().apply {
            arguments = Bundle().apply { putString("matchId", matchId) }
        }
    }
}
