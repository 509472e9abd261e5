package com.transsion.player.longvideo

import android.os.Looper
import androidx.fragment.app.Fragment
import com.transsion.livesports.detail.DetailPages
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import sn.SubjectNavigator
import java.time.Duration

/** Opens the long-video page as the app does (sn.SubjectNavigator, or a click that calls it). */
object PlayPages {
    fun open(subjectId: String): ActivityController<LongVodActivity> {
        Thread.sleep(500)
        SubjectNavigator.open(subjectId, "Subject $subjectId")
        return started()
    }

    /** The page the app started last. */
    fun started(): ActivityController<LongVodActivity> {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        DetailPages.waitUntil { app.peekNextStartedActivity() != null }
        return Robolectric.buildActivity(LongVodActivity::class.java, app.nextStartedActivity).setup()
    }

    fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    val LongVodActivity.page: Fragment get() = supportFragmentManager.fragments.first()

    /** The bottom dialog in the page's container, if any. */
    val LongVodActivity.dialog: Fragment? get() = page.childFragmentManager.findFragmentById(R.id.dialogContainer)
}
