package com.transsion.member.premium

import android.os.Looper
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.therouter.TheRouter
import com.transsion.baseui.R
import com.transsion.member.MemberPremiumFragment
import com.transsion.member.view.MemberLayoutView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PremiumTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun MemberLayoutView.button(text: String) =
        (0 until childCount).map { getChildAt(it) }.filterIsInstance<Button>().first { it.text == text }

    @Test
    fun thePremiumRouteOpensThePageWithItsArgumentsAndAnUnpaidSubscribeKeepsItOpen() {
        Thread.sleep(500)
        val page = TheRouter.build(MemberPremiumFragment.ROUTE).withString("scene_id", "resolution")
            .withString("subjectId", "s-legacy").withString("trace_id", "t1").withBoolean("showBasic", true)
            .createFragment<MemberPremiumFragment>()!!
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        assertTrue(page.showBasic)
        assertNull(page.subjectId)
        val view = page.requireView() as MemberLayoutView
        assertEquals("resolution", view.sceneId)
        assertEquals("s-legacy", view.subjectId)
        assertEquals("t1", view.traceId)

        view.button("Subscribe").performClick()
        assertFalse(activity.isFinishing)
        assertTrue(view.status.text.startsWith("Payment not completed"))
        view.button("Close").performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theHalfScreenDialogCannotBeCancelledAndClosesOnlyByItsViewsOrAPaidPurchase() {
        val dialog = PremiumHalfScreenDialog().apply { setSceneId("res"); setSubjectId("s1") }
        dialog.show(activity.supportFragmentManager, "premium")
        idle()
        assertFalse(dialog.dialog!!.isShowingCancelable())
        val member = dialog.requireView().findViewById<android.view.ViewGroup>(R.id.container).getChildAt(0) as MemberLayoutView
        assertEquals("s1", member.subjectId)
        member.button("Subscribe").performClick()
        idle()
        assertTrue(dialog.isAdded)

        MemberLayoutView.billingPaid = true
        try {
            member.button("Subscribe").performClick()
            idle()
            assertFalse(dialog.isAdded)
        } finally {
            MemberLayoutView.billingPaid = false
        }

        val again = PremiumHalfScreenDialog()
        again.show(activity.supportFragmentManager, "premium")
        idle()
        again.requireView().findViewById<android.view.View>(R.id.close_view).performClick()
        idle()
        assertFalse(again.isAdded)
        assertSame(null, activity.supportFragmentManager.findFragmentByTag("premium"))
    }

    private fun android.app.Dialog.isShowingCancelable() = shadowOf(this).isCancelable
}
