/*
 * Hosts two tabs. The home fragment goes into homePageContainer and is only ever shown or added.
 * The shorts fragment is created on first demand, goes into shortsPageContainer, and is hidden
 * when home is selected. The home fragment reports header scroll through a listener, and the
 * cached offset and range are combined with the tab bar's top and height by HeaderOffsetCalculator
 * to move the header and shorts container. The selected tab is saved with instance state. Tab
 * switching only runs once the fragment is added.
 */
package com.transsion.home.fragment.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SizeUtils
import com.therouter.TheRouter
import com.transsion.base.report.athena.BrowseType
import com.transsion.base.report.athena.ClickType
import com.transsion.livesports.base.BaseFragment
import com.transsion.home.R
import com.transsion.postdetailapi.IPostDetailApi
import analytics.AnalyticsTracker
import databinding.FragmentHomeContainerBinding
import java.util.HashMap

class HomeContainerFragment : BaseFragment<FragmentHomeContainerBinding>(), HomeTabListener {
    /**
     * Only TAB_HOME or TAB_SHORTS is ever assigned here. It is restored in initView and written
     * back in onSaveInstanceState.
     */
    private var selectedTab: Int = TAB_HOME
    private var homeFragment: HomeFragment? = null
    private var shortsFragment: Fragment? = null
    /**
     * Last offset and range reported by the home fragment. They are kept so updateHeaderOffset can
     * recompute after a tab switch or first layout, and onDestroyView resets them to zero.
     */
    private var scrollOffset = 0f
    private var scrollRange = 0

    /**
     * Runs from initView and from every selectTab call, so the same instance is configured
     * repeatedly. The 36dp top bar height matches the 36dp added to the header height in initView.
     */
    private fun bindHomeFragment(fragment: HomeFragment) {
        fragment.setTopBarHeight(SizeUtils.dp2px(36f))
        fragment.setOnHeaderScrollListener { offset, range, animate ->
            onHomeScrolled(offset, range, animate)
        }
    }

    /**
     * Lookup order is the cached field, then a fragment the child manager already holds under the
     * class simple name, then a new instance. The tag lookup stops a second HomeFragment being
     * added after the view is recreated.
     */
    private fun getOrCreateHomeFragment(): HomeFragment {
        val fragment =
            homeFragment
                ?: (childFragmentManager.findFragmentByTag(HomeFragment::class.java.simpleName)
                    as? HomeFragment)
                ?: HomeFragment()
        homeFragment = fragment
        bindHomeFragment(fragment)
        return fragment
    }

    private fun getOrCreateShortsFragment(): Fragment {
        // Same order as the home lookup, keyed by FRAGMENT_TAG_SHORTS_HOME. A missing router
        // implementation makes requireNotNull throw IllegalArgumentException with the given
        // message.
        val fragment = shortsFragment
            ?: childFragmentManager.findFragmentByTag(FRAGMENT_TAG_SHORTS_HOME)
            ?: requireNotNull(TheRouter.get(IPostDetailApi::class.java)) {
                "IPostDetailApi implementation is missing"
            }.createShortsStaggeredFragment()
        shortsFragment = fragment
        return fragment
    }

    private fun selectTab(tab: Int) {
        // childFragmentManager transactions need an attached fragment. An early return also leaves
        // selectedTab unchanged.
        if (!isAdded) {
            return
        }
        selectedTab = tab
        val home = getOrCreateHomeFragment()
        val transaction = childFragmentManager.beginTransaction()
        // Home is shown or added on both tabs. Switching to shorts only reveals the separate
        // shorts container rather than hiding home.
        if (home.isAdded) {
            transaction.show(home)
        } else {
            transaction.add(R.id.homePageContainer, home, HomeFragment::class.java.simpleName)
        }
        if (tab == TAB_SHORTS) {
            val shorts = getOrCreateShortsFragment()
            if (shorts.isAdded) {
                transaction.show(shorts)
            } else {
                transaction.add(R.id.shortsPageContainer, shorts, FRAGMENT_TAG_SHORTS_HOME)
            }
        } else {
            // Only hides a shorts fragment that already exists. Selecting home never creates one.
            shortsFragment?.let(transaction::hide)
        }
        transaction.commit()
        mViewBinding?.shortsContainer?.visibility =
            if (tab == TAB_SHORTS) View.VISIBLE else View.GONE
        // The header state depends on selectedTab, so it is recomputed without animation on every
        // switch.
        updateHeaderOffset(animate = false)
        updateTabStyles()
    }

    override fun onTabReselected() {
        if (selectedTab == TAB_HOME) {
            homeFragment?.onTabReselected()
        }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // For example, a saved value of 1 restores TAB_SHORTS. The transaction itself happens
        // later, when lazyLoadData passes selectedTab to selectTab.
        selectedTab = savedInstanceState?.getInt(KEY_SELECTED_TAB, TAB_HOME) ?: TAB_HOME
        val headerLp = mViewBinding?.header?.layoutParams
        headerLp?.height = BarUtils.getStatusBarHeight() + SizeUtils.dp2px(36f)
        mViewBinding?.header?.layoutParams = headerLp

        // The header position depends on the tab bar's measured top and height.
        mViewBinding?.tabBar?.let { tabBar ->
            if (tabBar.isLaidOut && !tabBar.isLayoutRequested) {
                updateHeaderOffset(false)
            } else {
                tabBar.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        // Removing itself first means later layout passes do not trigger further
                        // recomputation from this listener.
                        v.removeOnLayoutChangeListener(this)
                        updateHeaderOffset(false)
                    }
                })
            }
        }
        // Only reattaches an existing instance so scroll events reach this container. It never
        // creates one.
        homeFragment = homeFragment
            ?: (childFragmentManager.findFragmentByTag(HomeFragment::class.java.simpleName)
                as? HomeFragment)
        homeFragment?.let(::bindHomeFragment)
        mViewBinding?.homeTab?.setOnClickListener {
            selectTab(TAB_HOME)
        }
        mViewBinding?.shortsTab?.setOnClickListener {
            selectTab(TAB_SHORTS)
            val clickParams = HashMap<String, String>()
            clickParams["module_name"] = "shorts_tab"
            AnalyticsTracker.reportClick("Trending", clickParams, ClickType.FEATURE)
        }
        updateTabStyles()
        val browseParams = HashMap<String, String>()
        browseParams["module_name"] = "shorts_tab"
        AnalyticsTracker.reportBrowse("Trending", browseParams, BrowseType.FEATURE)
    }

    /**
     * Forces the home tab before forwarding, so the call reaches a fragment that is being shown.
     */
    override fun onTabSelected(tabCode: String, tabId: Int) {
        selectTab(TAB_HOME)
        homeFragment?.onTabSelected(tabCode, tabId)
    }

    override fun lazyLoadData() {
        selectTab(selectedTab)
    }

    override fun resetToHome() {
        selectTab(TAB_HOME)
        homeFragment?.resetToHome()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_SELECTED_TAB, selectedTab)
    }

    /**
     * Unhooking the listener stops scroll callbacks against a destroyed view. Resetting the cache
     * keeps stale offsets from being applied to the next view.
     */
    override fun onDestroyView() {
        homeFragment?.setOnHeaderScrollListener(null)
        mViewBinding?.header?.animate()?.cancel()
        scrollOffset = 0f
        scrollRange = 0
        super.onDestroyView()
    }

    private fun updateTabStyles() {
        // With no context, the colours cannot be resolved and the styles are left as they are.
        val context = context ?: return
        val start = ContextCompat.getColor(context, R.color.home_top_tab_selected_start)
        val center = ContextCompat.getColor(context, R.color.home_top_tab_selected_center)
        val end = ContextCompat.getColor(context, R.color.home_top_tab_selected_end)
        val normal = ContextCompat.getColor(context, com.tn.lib.widget.R.color.white_100)
        val isHome = selectedTab == TAB_HOME

        mViewBinding?.tabBar?.setBackgroundResource(
            if (isHome) R.mipmap.bg_home_tab_left else R.mipmap.bg_home_tab_right
        )
        mViewBinding?.homeTab?.apply {
            isSelected = isHome
            setGradientColors(
                if (isSelected) start else normal,
                if (isSelected) center else normal,
                if (isSelected) end else normal,
            )
            // The selected tab gets 18f text, 36dp height, bold and the gradient. The other tab
            // gets 16f text, 32dp height and plain white.
            setTextSize(if (isSelected) 18f else 16f)
            layoutParams =
                layoutParams.apply { height = SizeUtils.dp2px(if (isSelected) 36f else 32f) }
            paint.setFakeBoldText(isSelected)
        }
        mViewBinding?.shortsTab?.apply {
            isSelected = !isHome
            setGradientColors(
                if (isSelected) start else normal,
                if (isSelected) center else normal,
                if (isSelected) end else normal,
            )
            setTextSize(if (isSelected) 18f else 16f)
            layoutParams =
                layoutParams.apply { height = SizeUtils.dp2px(if (isSelected) 36f else 32f) }
            paint.setFakeBoldText(isSelected)
        }
        mViewBinding?.homeIndicator?.visibility = if (isHome) View.VISIBLE else View.GONE
        mViewBinding?.shortsIndicator?.visibility = if (isHome) View.GONE else View.VISIBLE
    }

    private fun onHomeScrolled(offset: Float, range: Int, animate: Boolean) {
        scrollOffset = offset
        scrollRange = range
        updateHeaderOffset(animate)
    }

    private fun updateHeaderOffset(animate: Boolean) {
        // The flag passed to the calculator is true only when FeatureToggle is enabled and home is
        // selected. Both the header and the shorts container take the same offsetY.
        val binding = mViewBinding ?: return
        val state = HeaderOffsetCalculator.calculate(
            FeatureToggle.isEnabled() && selectedTab == TAB_HOME,
            scrollOffset,
            scrollRange,
            binding.tabBar.top,
            binding.tabBar.height,
        )
        binding.header.setBackgroundResource(
            if (state.showBackground) {
                com.tn.lib.widget.R.color.module_01
            } else {
                android.R.color.transparent
            }
        )
        binding.shortsContainer.translationY = state.offsetY
        // Any running animation is cancelled before either branch, so an older animation cannot
        // overwrite the new translation afterwards.
        binding.header.animate().cancel()
        if (animate) {
            binding.header.animate().translationY(state.offsetY).setDuration(250).start()
        } else {
            binding.header.translationY = state.offsetY
        }
    }


    override fun getViewBinding(inflater: LayoutInflater): FragmentHomeContainerBinding {
        return FragmentHomeContainerBinding.inflate(inflater)
    }

    override fun onBackPressed(): Boolean {
        // Back is consumed only on the home tab and only if the home fragment handles it. A null
        // fragment yields false.
        return selectedTab == TAB_HOME && (homeFragment?.onBackPressed()?:false)
    }

    companion object {
        /**
         * The values are persisted under KEY_SELECTED_TAB, so they must stay stable across
         * recreation.
         */
        private const val TAB_HOME = 0
        private const val TAB_SHORTS = 1
        private const val KEY_SELECTED_TAB = "key_selected_tab"
        /**
         * The same tag is used to find and to add the shorts fragment, which lets a restored
         * instance be reused.
         */
        private const val FRAGMENT_TAG_SHORTS_HOME = "HomeShortsStaggeredFragment"
    }
}
