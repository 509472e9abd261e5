/*
 * Hosts a season detail screen with a top bar and two pages, matches and standings. It reads the
 * season id, an optional name and the sport from its arguments. The pages are switched only by two
 * custom tab views, because swiping is disabled. When a page is selected, its tab is restyled and
 * its label is stored as `page_tab_name` in the log view config. A child tab fragment calls
 * `onReady`, which records the load time, measured from `initView`, just once. `onDestroyView`
 * unregisters the page callback and releases the tracker.
 */
package com.transsion.livesports.ui.matches.season

import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.transsion.livesports.R
import com.transsion.livesports.base.BaseFragment
import com.transsion.livesports.data.matches.MatchesResult
import com.transsion.livesports.data.matches.MatchesRepositoryProvider
import databinding.SingleSeasonHostBinding
import com.transsion.livesports.ui.util.FontUtils
import util.FragmentViewInjector
import kotlinx.coroutines.launch
import logging.AppLogger
import `in`.MatchListRequest
import qj.LogViewConfig

/**
 * 赛季详情容器 Fragment。
 *
 * 结构：共享顶栏（返回 + 标题）• 自绘 tab 行（Matches / Table）• ViewPager2
 */
class SingleSeasonHostFragment : BaseFragment<SingleSeasonHostBinding>(),
    SeasonTabFragment.ReadyListener {

    /**
     * Guards against repeat reports, because onReady may fire more than once but
     * load_duration must be sent only once.
     */
    private var loadReported = false
    /**
     * Set in `initView` from `elapsedRealtime`, so the reported duration is not affected by
     * wall-clock changes.
     */
    private var startTime = 0L
    private var pagerAdapter: SeasonPagerAdapter? = null
    /**
     * Kept so `onDestroyView` can unregister exactly the callback that was registered.
     */
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null

    override fun initView(view: View, savedInstanceState: Bundle?) {
        FragmentViewInjector.inject(this, view)
        startTime = SystemClock.elapsedRealtime()
        // A missing id becomes an empty string rather than failing here.
        val seasonId = requireArguments().getString(ARG_SEASON_ID).orEmpty()
        val seasonName = requireArguments().getString(ARG_SEASON_NAME)
        // A null sport, including one passed as null through `newInstance`, falls back to the
        // football default.
        val sportId = requireArguments().getString(ARG_SPORT_ID) ?: DEFAULT_SPORT_ID

        // 顶栏。
        val titleBar = view.findViewById<View>(R.id.ls_single_season_title_bar)
        titleBar.findViewById<ImageView>(R.id.ls_iv_single_season_back)
            .setOnClickListener { requireActivity().finish() }
        val titleView = titleBar.findViewById<TextView>(R.id.ls_tv_single_season_title)
        // A null, empty or whitespace-only name triggers a network lookup, and the layout's
        // default title shows until it finishes.
        if (seasonName.isNullOrBlank()) {
            resolveSeasonTitle(seasonId, titleView)
        } else {
            titleView.text = seasonName
        }

        setupPager(seasonId, sportId)
    }

    override fun lazyLoadData() {
        // 无需加载；内容由 ViewPager2 中的 tab Fragment 提供。
    }

    override fun getViewBinding(inflater: LayoutInflater): SingleSeasonHostBinding =
        SingleSeasonHostBinding.inflate(inflater)

    override fun newLogViewConfig(): LogViewConfig =
        LogViewConfig(PAGE_PATH)

    /**
     * 内容就绪回调：上报 load_duration（只报一次）。
     */
    override fun onReady() {
        reportLoadDuration()
    }

    private fun reportLoadDuration() {
        // The flag is set before the config is checked, so if no config exists, later `onReady`
        // calls still do nothing.
        if (loadReported) return
        loadReported = true
        getLogViewConfig()?.let {
            // For example, a start of 1000 ms and readiness at 1850 ms stores "850".
            it.params["load_duration"] = (SystemClock.elapsedRealtime() - startTime).toString()
            it.setReported(true)
        }
    }

    override fun onDestroyView() {
        val cb = pageChangeCallback
        // Unregistering stops the pager from calling `updateTabs` after the view is gone.
        if (cb != null) viewBinding?.pager?.unregisterOnPageChangeCallback(cb)
        pageChangeCallback = null
        pagerAdapter = null
        SeasonTabTracker.release()
        super.onDestroyView()
    }

    private fun setupPager(seasonId: String, sportId: String) {
        // Without a binding the pager is left without an adapter or tab listeners.
        val binding = viewBinding ?: return
        pagerAdapter = SeasonPagerAdapter(this, sportId, seasonId)
        binding.pager.adapter = pagerAdapter
        // 禁用手势切页，切换通过自绘 tab 触发。
        binding.pager.isUserInputEnabled = false
        // With only two pages, a limit of 1 keeps the unselected page alive.
        binding.pager.offscreenPageLimit = 1
        // 顶栏 tab 点击切页。
        binding.lsTvSingleSeasonMatchesTab.setOnClickListener { selectTab(0) }
        binding.lsTvSingleSeasonTableTab.setOnClickListener { selectTab(1) }
        val cb = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) = updateTabs(position)
        }
        pageChangeCallback = cb
        binding.pager.registerOnPageChangeCallback(cb)
        // Styles the tabs and sets `page_tab_name` for page 0 right away, without waiting for a
        // page callback.
        updateTabs(0)
        // 上报两个 tab 的初始埋点。
        SeasonTabTracker.trackTab(binding.lsTvSingleSeasonMatchesTab.text.toString(), 0)
        SeasonTabTracker.trackTab(binding.lsTvSingleSeasonTableTab.text.toString(), 1)
    }

    private fun selectTab(position: Int) {
        val binding = viewBinding ?: return
        // Tapping the already selected tab does nothing, and no click is tracked.
        if (binding.pager.currentItem == position) return
        val tab = when (position) {
            0 -> binding.lsTvSingleSeasonMatchesTab
            1 -> binding.lsTvSingleSeasonTableTab
            else -> return
        }
        // The registered callback then runs `updateTabs` for the new page, so styling is not
        // repeated here.
        binding.pager.setCurrentItem(position, true)
        SeasonTabTracker.trackTabClick(tab.text.toString(), position)
    }

    private fun updateTabs(position: Int) {
        val binding = viewBinding ?: return
        binding.lsTvSingleSeasonMatchesTab.styleTab(position == 0)
        binding.lsTvSingleSeasonTableTab.styleTab(position == 1)
        // Styling runs before this check, so a position other than 0 or 1 leaves both tabs idle
        // and `page_tab_name` unchanged.
        val selectedTab = when (position) {
            0 -> binding.lsTvSingleSeasonMatchesTab
            1 -> binding.lsTvSingleSeasonTableTab
            else -> return
        }
        // 上报当前选中 tab 的文案名称。
        getLogViewConfig()?.params?.set("page_tab_name", selectedTab.text.toString())
    }

    /**
     * The selected tab gets the selected pill, the dark text color and a bold font, while the
     * other tab gets the idle pill, the light color and a regular font.
     */
    private fun TextView.styleTab(selected: Boolean) {
        setBackgroundResource(
            if (selected) R.drawable.ls_bg_match_season_pill_selected
            else R.drawable.ls_bg_match_season_pill_idle
        )
        setTextColor(
            ContextCompat.getColor(
                context,
                if (selected) R.color.ls_gray_dark_00 else R.color.ls_white_80
            )
        )
        typeface = if (selected) {
            FontUtils.bold(context)
        } else {
            FontUtils.regular(context)
        }
    }

    private fun resolveSeasonTitle(seasonId: String, titleView: TextView) {
        // The coroutine runs in the view lifecycle scope, so it is cancelled with the view and
        // does not write the title afterwards.
        viewLifecycleOwner.lifecycleScope.launch {
            val repo = MatchesRepositoryProvider.repository()
            when (val r = repo.getMatchListPage(MatchListRequest(seasonId))) {
                is MatchesResult.Success -> {
                    // The first item's league name is used as the title, and an empty list yields
                    // null and only logs.
                    val name = r.data.items.firstOrNull()?.leagueName
                    if (name.isNullOrBlank()) {
                        AppLogger.info("SingleSeasonHostFragment", "match list empty, no league name for id=$seasonId", true)
                    } else {
                        titleView.text = name
                    }
                }
                is MatchesResult.Failure ->
                    AppLogger.info("SingleSeasonHostFragment", "failed to resolve season title for id=$seasonId", true)
            }
        }
    }

    /**
     * Creates the fragment for each of the two pager pages, passing the sport and season ids to
     * both.
     */
    private class SeasonPagerAdapter(
        fragment: SingleSeasonHostFragment,
        private val sportId: String,
        private val seasonId: String,
    ) : FragmentStateAdapter(fragment) {
        override fun getItemCount(): Int = 2
        /**
         * Position 1 is standings, and any other position gets the matches tab in standalone mode.
         */
        override fun createFragment(position: Int): Fragment = when (position) {
            1 -> SeasonStandingsFragment.newInstance(sportId, seasonId, PAGE_PATH)
            else -> SeasonTabFragment.newInstance(
                sportId,
                seasonId,
                SeasonDisplayMode.STANDALONE,
            )
        }
    }

    companion object {
        private const val ARG_SEASON_ID = "seasonId"
        private const val ARG_SEASON_NAME = "seasonName"
        private const val ARG_SPORT_ID = "sportId"
        private const val DEFAULT_SPORT_ID = "football"

        private const val PAGE_PATH = "/sport/season_detail"

        /**
         * A null `seasonName` or `sportId` is stored as null, and `initView` handles both.
         */
        fun newInstance(seasonId: String, seasonName: String?, sportId: String?): SingleSeasonHostFragment =
            SingleSeasonHostFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_SEASON_ID, seasonId)
                    putString(ARG_SEASON_NAME, seasonName)
                    putString(ARG_SPORT_ID, sportId)
                }
            }
    }
}
