package com.transsion.home.helper

import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.transsion.ad.scene.SceneConfigStore
import com.transsion.wrapperad.view.secondfloor.CustomSwipeRefreshLayout
import com.transsion.wrapperad.view.secondfloor.SecondFloorBannerAdView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The home page's trending tab, which is not in this slice: banner, mask and the pull-to-refresh list. */
class TrendingHost : AppCompatActivity() {
    lateinit var adView: SecondFloorBannerAdView
    lateinit var swipe: CustomSwipeRefreshLayout
    lateinit var list: RecyclerView
    lateinit var helper: SecondFloorBannerAdHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = FrameLayout(this)
        list = RecyclerView(this).apply {
            layoutManager = LinearLayoutManager(this@TrendingHost)
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun getItemCount() = 50
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    object : RecyclerView.ViewHolder(View(parent.context).apply {
                        layoutParams = RecyclerView.LayoutParams(-1, 200)
                    }) {}
                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            }
        }
        swipe = CustomSwipeRefreshLayout(this).apply { addView(list) }
        root.addView(swipe, FrameLayout.LayoutParams(-1, -1))
        val mask = View(this).apply { visibility = View.GONE }
        root.addView(mask, FrameLayout.LayoutParams(-1, SizeUtils.dp2px(129f)))
        adView = SecondFloorBannerAdView(this).apply { visibility = View.GONE }
        root.addView(adView, FrameLayout.LayoutParams(-1, SizeUtils.dp2px(129f)))
        setContentView(root)
        helper = SecondFloorBannerAdHelper(adView, mask, swipe, list, topOffset = 0, restingTopMargin = 0)
    }
}

@RunWith(RobolectricTestRunner::class)
class SecondFloorBannerTest {
    private val bannerHeight = SizeUtils.dp2px(129f).toFloat()
    private val expandedMargin = SizeUtils.dp2px(129f) - SizeUtils.dp2px(40f)
    private val visibility = mutableListOf<Boolean>()
    private lateinit var host: TrendingHost

    private fun open() {
        SceneConfigStore.update("""{"TrendingTwoLevelNativeBannerScene":{"showClose":true}}""")
        host = Robolectric.buildActivity(TrendingHost::class.java).setup().get()
        host.helper.setOnVisibilityChanged { visibility += it }
        idle()
    }

    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun listTopMargin() = (host.swipe.layoutParams as FrameLayout.LayoutParams).topMargin

    private fun pull(distance: Float) {
        val t = SystemClock.uptimeMillis()
        fun touch(action: Int, y: Float) {
            val ev = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, 100f, y, 0)
            host.swipe.dispatchTouchEvent(ev)
            ev.recycle()
        }
        touch(MotionEvent.ACTION_DOWN, 10f)
        touch(MotionEvent.ACTION_MOVE, 10f + distance / 2)
        touch(MotionEvent.ACTION_MOVE, 10f + distance)
        touch(MotionEvent.ACTION_UP, 10f + distance)
    }

    @After
    fun clearConfig() = SceneConfigStore.update(null)

    @Test
    fun theLoadedBannerOpensOverTheTrendingListAndCollapsesWhenTheListScrolls() {
        open()
        host.helper.onTrendingVisible()
        idle(400)
        assertEquals(View.VISIBLE, host.adView.visibility)
        assertEquals(0f, host.adView.translationY)
        assertEquals(expandedMargin, listTopMargin())
        assertEquals(View.VISIBLE, host.adView.closeButtonContainer.visibility)
        assertEquals(listOf(true), visibility)

        host.list.scrollBy(0, 300)
        idle(400)
        assertEquals(View.GONE, host.adView.visibility)
        assertEquals(0, listTopMargin())
        assertEquals(listOf(true, false), visibility)
        assertTrue(host.adView.hasAd())
    }

    @Test
    fun aPullRevealsTheBannerAndAfterTheUserClosesItAPullOnlyRefreshes() {
        open()
        host.helper.loadAd()
        idle()
        assertEquals(View.GONE, host.adView.visibility)

        pull(bannerHeight)
        idle(400)
        assertEquals(View.VISIBLE, host.adView.visibility)
        assertEquals(expandedMargin, listTopMargin())
        assertEquals(listOf(true), visibility)

        host.adView.closeButtonContainer.performClick()
        idle(400)
        assertEquals(listOf(true, false), visibility)
        assertFalse(host.adView.hasAd())

        pull(bannerHeight)
        idle(400)
        assertEquals(View.GONE, host.adView.visibility)
        assertEquals(listOf(true, false), visibility)
    }
}
