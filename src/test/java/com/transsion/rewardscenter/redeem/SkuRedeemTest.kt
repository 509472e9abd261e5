/*
 * Walks from the Me tab's services grid into the rewards center against the stub backend. It
 * checks that a redeem spends points and disables the skus the remaining points no longer cover.
 * The point and price figures asserted (500, 300, 800, then 200) and the "Redeemed" toast come
 * from the stub backend's answers. Each step waits through waitFor, because loading runs off the
 * main thread.
 */
package com.transsion.rewardscenter.redeem

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.transsion.rewardscenter.R
import com.transsion.rewardscenter.ui.RewardsCenterActivity
import com.transsion.subroom.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.backend.StubBackend
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SkuRedeemTest {

    /**
     * Each round advances the main looper by 50 ms, checks the condition, then sleeps 50 ms so
     * background work can post back. After 60 rounds, about 3 s of looper time and 3 s of real
     * time, it fails with the awaited step's name.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out waiting for $what")
    }

    @Test
    fun meRewardsOpensTheRewardsCenterWhereARedeemTakesThePointsAndDisablesWhatTheyNoLongerBuy() {
        StubBackend.start()
        // Me -> More services -> Expand -> Rewards.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Setting selectedItemId switches tabs the same way a tap on the Me item would.
        main.findViewById<BottomNavigationView>(R.id.main_bottom_bar).selectedItemId = R.id.main_tab_me
        waitFor("the services grid") { main.findViewById<RecyclerView>(R.id.serviceGrid)?.adapter != null }
        // rewardsCell searches only the grid's attached children, so the grid is expanded first
        // and the cell is then polled until it is laid out.
        main.findViewById<TextView>(R.id.serviceToggleBtn).performClick()
        val grid = main.findViewById<RecyclerView>(R.id.serviceGrid)
        fun rewardsCell() = (0 until grid.childCount).map { grid.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.serviceTitle)?.text?.toString() == "Rewards" }
        waitFor("the Rewards cell") { rewardsCell() != null }
        rewardsCell()!!.performClick()
        var intent: android.content.Intent? = null
        // nextStartedActivity removes the intent it returns, so it is kept from inside the
        // condition; a second call would return null.
        waitFor("the rewards center") { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { intent = it } != null }
        assertEquals(RewardsCenterActivity::class.java.name, intent!!.component?.className)
        // Robolectric does not start the activity from the intent by itself; the test builds it
        // from the captured intent.
        val activity = Robolectric.buildActivity(RewardsCenterActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_redeem)
        fun action(row: Int) = list.findViewHolderForAdapterPosition(row)?.itemView?.findViewById<TextView>(R.id.action)

        // 500 points: the 300-point sku can be redeemed, the 800-point one cannot.
        waitFor("the redeem list") { action(1) != null }
        assertEquals("-300", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.point).text)
        assertTrue(action(0)!!.isEnabled)
        assertFalse(action(1)!!.isEnabled)

        action(0)!!.performClick()
        waitFor("the redeem answer") { ShadowToast.getTextOfLatestToast() == "Redeemed" }
        // The refreshed points (200) no longer buy the 300-point sku.
        waitFor("the refreshed list") { action(0)?.isEnabled == false }
        // The loading view is gone again after the list refreshes.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loading_view).visibility)

        // A click on a sku the points do not buy sends nothing.
        val toasts = ShadowToast.shownToastCount()
        action(1)!!.performClick()
        // Four seconds of looper time also cover the delay before any user center page would open,
        // so the assertNull below is meaningful.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(toasts, ShadowToast.shownToastCount())
        // The member stand-in answers not a member, so the user center is not opened after the wait.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }
}
