package com.transsion.rewardscenter.redeem

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.transsion.rewardscenter.R
import com.transsion.rewardscenter.ui.RewardsCenterFragment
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

    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out waiting for $what")
    }

    @Test
    fun redeemingTakesThePointsAndTheListThenDisablesWhatThePointsNoLongerBuy() {
        StubBackend.start()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, RewardsCenterFragment()).commitNow()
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
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loading_view).visibility)

        // A click on a sku the points do not buy sends nothing.
        val toasts = ShadowToast.shownToastCount()
        action(1)!!.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(toasts, ShadowToast.shownToastCount())
        // The member stand-in answers not a member, so the user center is not opened after the wait.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }
}
