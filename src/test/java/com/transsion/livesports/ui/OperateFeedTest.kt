/*
 * Robolectric tests that open the launcher's Sports tab and check the football feed built from the
 * stub backend. Before each test the backend and a stub calendar provider are set up, calendar
 * permissions are granted, and a router callback is registered that records every navigation into
 * `navigated`. Each test polls with idleUntil until the feed reaches an expected state, then reads
 * the adapter's items, item views and visible texts. The checks cover row order and span sizes,
 * trending pages, a cache keyed by version, custom-op refresh, router targets, login-gated match
 * reminders, swipe hand-off to the sport pager, and the offline view that reloads when the network
 * returns.
 */
package com.transsion.livesports.ui

import android.Manifest
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tencent.mmkv.MMKV
import com.therouter.router.Navigator
import com.therouter.router.defaultNavigationCallback
import com.therouter.router.interceptor.NavigationCallback
import com.transsion.livesports.R
import com.transsion.livesports.bean.OperateItem
import com.transsion.livesports.data.matches.MatchSubscriptionHub
import com.transsion.livesports.ui.adapter.LiveListAdapter
import com.transsion.livesports.ui.adapter.OperateAdapter
import com.transsion.subroom.activity.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import signin.SignIn
import stubs.backend.StubBackend
import stubs.calendar.StubCalendarProvider
import subscriptions.MatchIdValidator

/** The launcher's Sports tab: the football feed as the app loads and shows it from the stub backend. */
@RunWith(RobolectricTestRunner::class)
class OperateFeedTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Collects every navigator the router reports as found or lost, in call order. Tests index
     * into it or read its last entry.
     */
    private val navigated = mutableListOf<Navigator>()

    @Before
    fun setUp() {
        // These steps run before every test, unlike the detail tests, which start the backend once
        // per class.
        StubBackend.start()
        StubCalendarProvider.install()
        // Calendar permissions are granted up front, so a reminder flow meets no permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
        defaultNavigationCallback(object : NavigationCallback() {
            override fun onFound(navigator: Navigator) { navigated += navigator }
            override fun onLost(navigator: Navigator, requestCode: Int) { navigated += navigator }
        })
        Thread.sleep(500)
    }

    @After
    fun tearDown() {
        // Clears the signed-in user, so each test starts signed out and reminder clicks hit the
        // login gate.
        SignIn.userId = null
    }

    /** The launcher with the Sports tab picked; the first page is the football feed. */
    private fun openSportsTab(): RecyclerView {
        // Robolectric's setup() drives the activity through create, start and resume before the
        // Sports tab is picked.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.main_bottom_bar).selectedItemId = R.id.main_tab_sports
        var recycler: RecyclerView? = null
        // The feed's RecyclerView exists only after the Sports page is attached, so the lookup is
        // repeated inside the wait until it is found.
        idleUntil("the football feed") {
            recycler = activity.findViewById(R.id.ls_operate_main_recycler)
            recycler != null
        }
        return recycler!!
    }

    private val RecyclerView.feed get() = adapter as OperateAdapter
    private fun RecyclerView.types() = feed.data.map { it.type }
    private fun RecyclerView.subjects() = feed.data.count { it.type == "SUBJECT" }
    /**
     * indexOfFirst returns −1 when the type is absent, and at(−1) then fails on the null view
     * holder.
     */
    private fun RecyclerView.row(type: String): View = at(feed.data.indexOfFirst { it.type == type })
    private fun RecyclerView.at(index: Int): View {
        // Scrolls to the item and idles, so its view holder is laid out and bound before it is
        // read.
        scrollToPosition(index)
        shadowOf(Looper.getMainLooper()).idle()
        return findViewHolderForAdapterPosition(index)!!.itemView
    }
    private fun RecyclerView.item(type: String): OperateItem = feed.data.first { it.type == type }

    private fun View.click(text: String) {
        // Depth-first search for the first TextView whose text matches exactly. If none matches,
        // the error lists every text that is shown.
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == text -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        (find(this) ?: error("no '$text' in ${shownTexts(this)}")).performClick()
    }

    /** D1 D6: operate rows sorted and filtered, news at newsPos, trending paged, cached by version, scene config kept. */
    @Test
    fun sportsTabLoadsTheFootballFeedAndPagesTrending() {
        val recycler = openSportsTab()
        idleUntil("rows, news and the first trending page") {
            // The first trending page holds 12 subjects, and the news row must have its data
            // before the order is checked.
            recycler.subjects() == 12 && recycler.item("SPORT_NEWS").sportNewsData != null
        }
        assertEquals(listOf("SPORT_LIVE", "CUSTOM", "SPORT_NEWS", "SPORT_POST_LIST", "FEEDS_TITLE"), recycler.types().take(5))
        val spans = (recycler.layoutManager as GridLayoutManager).spanSizeLookup
        // The first five rows span both columns; subjects (positions 5 and 6 here) take one column
        // each, two to a row.
        assertEquals(listOf(2, 2, 2, 2, 2, 1, 1), (0..6).map { spans.getSpanSize(it) })
        assertEquals(listOf("Football headline 1", "Football headline 2", "Football headline 3"),
            recycler.item("SPORT_NEWS").sportNewsData!!.items!!.map { it.title })
        val mmkv = MMKV.mmkvWithID("livesports")
        // The operation version from the server, "fb-3", is stored under the versioned key; a
        // later refresh compares against it.
        assertEquals("fb-3", mmkv.getString("sub_operation_version_prefix_33", null))
        // The scene config is saved to the same MMKV store and must mention "bet".
        idleUntil("scene config stored") { mmkv.getString("sport_3s_scene_config", null)?.contains("\"bet\"") == true }

        // D6: a built-in subject's cover is the asset image; another subject's is left to the network.
        val builtIn = recycler.at(5).findViewById<ImageView>(R.id.ls_iv_subject_cover)
        idleUntil("built-in cover") { builtIn.drawable != null }
        // The first subject, at position 5, uses a built-in asset cover whose bitmap is 30 px
        // wide.
        assertEquals(30, (builtIn.drawable as BitmapDrawable).bitmap.width)
        // Position 5 + 11 is the twelfth subject of the first page, whose cover is left to the
        // network and so has no drawable here.
        assertNull(recycler.at(5 + 11).findViewById<ImageView>(R.id.ls_iv_subject_cover).drawable)

        // Auto load-more at the bottom: 12 more, then the last 2 and the end.
        recycler.scrollToPosition(recycler.feed.itemCount - 1)
        // Scrolling to the last item triggers load-more: 12 + 12 = 24 subjects.
        idleUntil("second page") { recycler.subjects() == 24 }
        recycler.scrollToPosition(recycler.feed.itemCount - 1)
        // The last page adds only 2 (26 in total), and load-more then reports End.
        idleUntil("last page") { recycler.subjects() == 26 && recycler.feed.loadMoreModule.loadMoreStatus == LoadMoreStatus.End }

        // Pull to refresh with an unchanged version: the server sends no rows and the cached page shows.
        mmkv.putString("sub_operation_prefix_33", mmkv.getString("sub_operation_prefix_33", null)!!.replace("Explore", "Explore (cached)"))
        val refresh = recycler.parent as SwipeRefreshLayout
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // After the refresh, subjects are back to a single first page of 12.
        idleUntil("refreshed from the cache") { recycler.item("CUSTOM").title == "Explore (cached)" && recycler.subjects() == 12 }
    }

    /** D2 D4: a custom op's refresh reloads only that op; cells, subjects and news ask the router for their pages. */
    @Test
    fun customOpRefreshesAloneAndClicksNavigate() {
        val recycler = openSportsTab()
        idleUntil("feed") { recycler.subjects() == 12 && recycler.item("SPORT_NEWS").sportNewsData != null }
        // A copy of the rows before the refresh, so the other rows can be compared afterwards.
        val before = recycler.feed.data.toList()
        assertEquals(listOf("All matches", "My reminders"), recycler.item("CUSTOM").customData!!.items!!.map { it.title })

        recycler.row("CUSTOM").click("Refresh")
        // The refresh replaces the custom op's two items with "Standings" and "Season".
        idleUntil("op refreshed") { recycler.item("CUSTOM").customData!!.items!!.map { it.title } == listOf("Standings", "Season") }
        // Every other row equals its pre-refresh copy, so only the custom op was reloaded.
        assertEquals(before.filter { it.type != "CUSTOM" }, recycler.feed.data.filter { it.type != "CUSTOM" })

        recycler.row("CUSTOM").click("Standings")
        recycler.row("SPORT_NEWS").click("All")
        recycler.row("SUBJECT").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Three clicks give three navigations in order: the Standings cell, the news "All" link
        // and the first subject.
        assertEquals(listOf("/sport/standings", "/sport/matches", "/sport/match_detail"), navigated.map { it.simpleUrl })
        // The Standings cell's route carries the sport and the ops key.
        assertEquals(mapOf("sport" to "football", "ops" to "sport_football"), navigated[0].kvPair)
        assertEquals("seasons", navigated[1].kvPair["initial_tab"])
        assertEquals("m-epl-01", navigated[2].kvPair["id"])
    }

    /** D3 D4: live cards; the reminder needs a signed-in user, follows the subscription stream; a card opens its match. */
    @Test
    fun liveRowSubscribesBehindLoginAndStaysInSync() {
        // The live row's cards are checked once the first 12 subjects are in.
        val recycler = openSportsTab()
        idleUntil("feed") { recycler.subjects() == 12 }
        val cards = recycler.row("SPORT_LIVE").findViewById<RecyclerView>(R.id.ls_rv_sport_live)
        val live = cards.adapter as LiveListAdapter
        // The live row holds 7 cards in total.
        idleUntil("cards") { live.itemCount == 7 }
        fun card(matchId: String): View {
            // Scrolls the card into view and idles, so its view holder exists before it is
            // returned.
            val index = live.currentList.indexOfFirst { it.matchId == matchId }
            cards.scrollToPosition(index)
            shadowOf(Looper.getMainLooper()).idle()
            return cards.findViewHolderForAdapterPosition(index)!!.itemView
        }
        assertTrue(shownTexts(card("m-epl-06")).contains("LIVE"))

        card("m-epl-08").click("Notify me")
        shadowOf(Looper.getMainLooper()).idle()
        // While signed out, "Notify me" only shows the login toast, and no subscription is stored
        // for m-epl-08.
        assertEquals("Log in to get match reminders", ShadowToast.getTextOfLatestToast())
        assertTrue(!MatchIdValidator.isValid("m-epl-08"))

        SignIn.userId = "fan-1"
        card("m-epl-08").click("Notify me")
        // Once signed in, the same click sets the reminder, and the card and validator both
        // reflect it.
        idleUntil("reminder set") { shownTexts(card("m-epl-08")).contains("Reminder set") }
        assertTrue(MatchIdValidator.isValid("m-epl-08"))

        // Another page cancels it through the app's one controller: the card follows.
        runBlocking { MatchSubscriptionHub.controller().setSubscribed(live.currentList.first { it.matchId == "m-epl-08" }, false) }
        idleUntil("card back to notify") { shownTexts(card("m-epl-08")).contains("Notify me") }

        card("m-epl-06").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("/sport/match_detail", navigated.last().simpleUrl)
        // Opening a card passes the match id, its league and the ops key to the detail route.
        assertEquals(mapOf("id" to "m-epl-06", "league_id" to "epl", "ops" to "sport_football"), navigated.last().kvPair)
    }

    /** D3: a swipe past the live row's last card pages to the next sport. */
    @Test
    fun swipePastTheLastLiveCardPagesTheSports() {
        val recycler = openSportsTab()
        idleUntil("feed") { recycler.subjects() == 12 }
        val host = recycler.row("SPORT_LIVE")
        val cards = host.findViewById<RecyclerView>(R.id.ls_rv_sport_live)
        idleUntil("cards") { (cards.adapter?.itemCount ?: 0) == 7 }
        // With index 6, the last of the 7 cards, in view, the row can scroll left but not right.
        cards.scrollToPosition(6)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(cards.canScrollHorizontally(-1) && !cards.canScrollHorizontally(1))
        var pager = host.parent as View
        // Walks up the parents until the ViewPager2 that pages between sports is found.
        while (pager !is ViewPager2) pager = pager.parent as View
        // The events are sent to the root view, so the centre is taken in window coordinates.
        val at = IntArray(2).also { host.getLocationInWindow(it) }
        val x = at[0] + host.width / 2f
        val y = at[1] + host.height / 2f
        // A press and then moves of 5, 40 and 80 px to the left, 10 ms apart. The cards have no
        // room left, so the drag should reach the pager.
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to -5f, MotionEvent.ACTION_MOVE to -40f, MotionEvent.ACTION_MOVE to -80f)
            .forEachIndexed { i, (action, dx) ->
                recycler.rootView.dispatchTouchEvent(MotionEvent.obtain(0, 10L * i, action, x + dx, y, 0))
            }
        // The outer pager entering the dragging state shows it took over the swipe from the card
        // row.
        assertEquals(ViewPager2.SCROLL_STATE_DRAGGING, pager.scrollState)
    }

    /** D5: offline the feed shows the offline view; when the network comes back it loads. */
    @Test
    fun offlineViewThenReloadOnReconnect() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the app start offline.
        shadowOf(cm).setActiveNetworkInfo(null)
        val recycler = openSportsTab()
        idleUntil("offline view") { shownTexts(recycler).containsAll(listOf("No network connection", "Retry")) }
        // While offline the feed holds no items, and only the offline view with Retry is shown.
        assertTrue(recycler.feed.data.isEmpty())

        // Restores a connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        )
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // Sends each registered network callback a change with internet capability, as if the
        // connection came back.
        shadowOf(cm).networkCallbacks.forEach { it.onCapabilitiesChanged(ShadowNetwork.newInstance(1), capabilities) }
        // The feed reloads with no user action, and the live row is first again.
        idleUntil("feed after reconnect") { recycler.types().firstOrNull() == "SPORT_LIVE" }
    }
}
