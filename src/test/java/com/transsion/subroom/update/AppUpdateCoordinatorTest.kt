package com.transsion.subroom.update

import android.app.AlertDialog
import android.app.PictureInPictureParams
import android.content.DialogInterface
import android.os.Looper
import androidx.fragment.app.DialogFragment
import com.transsion.subroom.activity.MainActivity
import com.transsion.version.update.dialog.UpdateDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import stubs.backend.StubBackend
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppUpdateCoordinatorTest {

    private val tag = UpdateDialog::class.java.simpleName

    /** Lets the 2 s start delay pass, then waits for the backend's answer to come back on the main thread. */
    private fun runCheck(until: () -> Boolean = { false }) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        repeat(40) {
            if (until()) return
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** A new app session: the coordinator forgets the last one, the launcher starts again. */
    private fun launch(): ActivityController<MainActivity> {
        AppUpdateCoordinator.reset()
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    private fun ActivityController<MainActivity>.dialog() = get().supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    @Test
    fun updateFoundAtStartIsPromptedFromTheSecondLaunchOnceAFrontPageIsBackAndNotAgainWithinTheInterval() {
        StubBackend.start()

        // First launch of a new user: the update is found, but not prompted.
        val first = launch()
        runCheck()
        assertNull(first.dialog())
        first.pause().stop().destroy()

        // Next launch: the answer arrives while the app is in the background; the prompt waits for the page.
        val second = launch()
        second.pause().stop()
        runCheck()
        assertNull(second.dialog())
        second.restart().resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val dialog = second.dialog()
        assertNotNull(dialog)
        val button = (dialog!!.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)
        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val store = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("market://details?id=${RuntimeEnvironment.getApplication().packageName}", store.dataString)
        second.pause().stop().destroy()

        // Another launch within 24 hours: the update is still there, the prompt is not shown again.
        val third = launch()
        runCheck()
        assertNull(third.dialog())
    }

    @Test
    fun updateFoundWhileThePageIsInPictureInPictureShowsNoPromptAndReportsNoShow() {
        StubBackend.start()
        val first = launch()
        runCheck()
        first.pause().stop().destroy()

        val second = launch()
        second.get().enterPictureInPictureMode(PictureInPictureParams.Builder().build())
        runCheck()
        assertNull(second.dialog())
        assertTrue(ShadowLog.getLogsForTag("update_event").none { it.msg.startsWith("show ") })
    }
}
