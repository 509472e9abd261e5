package com.transsion.home.category

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.DeviceUtils
import com.therouter.TheRouter
import com.transsion.home.R
import com.transsion.home.adapter.trending.adapter.OpMovieLandScapeAdapter
import com.transsion.home.repository.RankListRepository
import kotlinx.coroutines.launch
import sn.SubjectNavigator

/**
 * The play-list page: the category's rank list in landscape cards under the list's label. The router fills
 * the category, the label and the recommendation type, which names the rank list tab.
 */
class PlayListActivity : AppCompatActivity() {
    @JvmField
    var category: String? = null

    @JvmField
    var label: String? = null

    @JvmField
    var recType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TheRouter.inject(this)
        title = label
        setContentView(R.layout.activity_play_list)
        findViewById<TextView>(R.id.play_list_title).text = label
        val isTablet = DeviceUtils.isTablet()
        val adapter = OpMovieLandScapeAdapter(isTablet = isTablet)
        adapter.setOnItemClickListener { _, _, position ->
            adapter.getItem(position).let { SubjectNavigator.open(it.subjectId, it.title) }
        }
        findViewById<RecyclerView>(R.id.play_list_recycler).apply {
            layoutManager = GridLayoutManager(context, if (isTablet) 3 else 2)
            this.adapter = adapter
        }
        val state = findViewById<TextView>(R.id.play_list_state)
        lifecycleScope.launch {
            // Without a recommendation type the backend answers the category's first tab.
            val result = RankListRepository.getRankListTab(category.orEmpty(), recType.orEmpty())
            val subjects = result.getOrNull()?.subjects.orEmpty()
            adapter.setList(subjects)
            state.isVisible = subjects.isEmpty()
            state.setText(if (result.isFailure) R.string.play_list_error else R.string.play_list_empty)
        }
    }
}
