/*
 * Tests the premium member page in two places: as a fragment created by the router and shown in a
 * plain activity, and as the half-screen dialog that a premium resolution choice opens on the
 * long-video page. Clicks on the layout's Subscribe and Close buttons drive the flows, and idle
 * drains the main looper between steps. Paid billing is simulated by the static
 * MemberLayoutView.billingPaid flag, which is reset in a finally block so that other tests see
 * unpaid billing.
 */
package com.transsion.member.premium

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.therouter.TheRouter
import com.transsion.baseui.R
import com.transsion.member.MemberPremiumFragment
import com.transsion.member.view.MemberLayoutView
import com.transsion.player.longvideo.PlayPages
import com.transsion.player.longvideo.PlayPages.page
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
import stubs.backend.StubBackend

@RunWith(RobolectricTestRunner::class)
class PremiumTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own resumed host
     * activity.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Looks only at direct Button children; first throws when no button has that text.
     */
    private fun MemberLayoutView.button(text: String) =
        (0 until childCount).map { getChildAt(it) }.filterIsInstance<Button>().first { it.text == text }

    @Test
    fun thePremiumRouteOpensThePageWithItsArgumentsAndAnUnpaidSubscribeKeepsItOpen() {
        // Same pause before the router is used as in the shared routeIntent helper.
        Thread.sleep(500)
        val page = TheRouter.build(MemberPremiumFragment.ROUTE).withString("scene_id", "resolution")
            .withString("subjectId", "s-legacy").withString("trace_id", "t1").withBoolean("showBasic", true)
            .createFragment<MemberPremiumFragment>()!!
        // commitNow attaches the fragment at once, so requireView works on the next lines.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        assertTrue(page.showBasic)
        // The subjectId extra reaches the layout view but leaves the fragment's own subjectId
        // null.
        assertNull(page.subjectId)
        val view = page.requireView() as MemberLayoutView
        assertEquals("resolution", view.sceneId)
        assertEquals("s-legacy", view.subjectId)
        assertEquals("t1", view.traceId)

        // An unpaid subscribe keeps the page open and reports the failed payment; only Close
        // finishes the host activity.
        view.button("Subscribe").performClick()
        assertFalse(activity.isFinishing)
        assertTrue(view.status.text.startsWith("Payment not completed"))
        view.button("Close").performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun thePagesPremiumResolutionOpensTheHalfScreenDialogWhichClosesOnlyByItsViewsOrAPaidPurchase() {
        // The long-video page loads from the stub backend, so it must run first.
        StubBackend.start()
        val page = PlayPages.open("s1").get()
        val choices = page.findViewById<ViewGroup>(com.transsion.player.longvideo.R.id.resolution)
        // Returns null while no fragment is added under the "premium" tag.
        fun premium() = page.page.childFragmentManager.findFragmentByTag("premium") as PremiumHalfScreenDialog?
        choices.getChildAt(1).performClick()
        assertTrue(choices.getChildAt(1).isSelected)
        choices.getChildAt(2).performClick()
        idle()
        val dialog = premium()!!
        assertFalse(choices.getChildAt(2).isSelected)
        // A dialog that is not cancelable cannot be closed by back or an outside tap, only by its
        // own views.
        assertFalse(dialog.dialog!!.isShowingCancelable())
        // The member layout is the container's first child.
        val member = dialog.requireView().findViewById<ViewGroup>(R.id.container).getChildAt(0) as MemberLayoutView
        assertEquals("s1", member.subjectId)
        // Without payment the dialog stays added.
        member.button("Subscribe").performClick()
        idle()
        assertTrue(dialog.isAdded)

        // The paid purchase dismisses the dialog; the flag is reset whatever the outcome.
        MemberLayoutView.billingPaid = true
        try {
            member.button("Subscribe").performClick()
            idle()
            assertFalse(dialog.isAdded)
        } finally {
            MemberLayoutView.billingPaid = false
        }

        // Choosing premium again opens a new dialog, and its close view removes it so the tag
        // lookup finds nothing.
        choices.getChildAt(2).performClick()
        idle()
        val again = premium()!!
        again.requireView().findViewById<View>(R.id.close_view).performClick()
        idle()
        assertFalse(again.isAdded)
        assertSame(null, premium())
    }

    /**
     * Reads the cancelable flag from Robolectric's shadow of the dialog.
     */
    private fun android.app.Dialog.isShowingCancelable() = shadowOf(this).isCancelable
}
