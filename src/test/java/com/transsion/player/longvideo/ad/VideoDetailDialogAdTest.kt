package com.transsion.player.longvideo.ad

import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.transsion.ad.bidding.base.StandInAdNetwork
import com.transsion.ad.scene.SceneConfigStore
import com.transsion.ad.scene.SceneLimiter
import com.transsion.ad.view.native_ad.NativeWrapperAdView
import com.transsion.wrapperad.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The long-video page, which is not in this slice: a container at its bottom for the dialogs. */
class PlayPageHost : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = CONTAINER }

    companion object {
        val CONTAINER = View.generateViewId()
    }
}

@RunWith(RobolectricTestRunner::class)
class VideoDetailDialogAdTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val host = PlayPageHost().also {
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
    }
    private val launcher = VideoDetailDialogAdLauncher()

    private fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun dialog() = host.childFragmentManager.findFragmentById(PlayPageHost.CONTAINER) as VideoDetailDialogAdFragment?

    private fun shownAd(): NativeWrapperAdView {
        val container = dialog()!!.requireView().findViewById<FrameLayout>(R.id.adContainer)
        assertEquals(1, container.childCount)
        return container.getChildAt(0) as NativeWrapperAdView
    }

    private fun configure() = SceneConfigStore.update("""{"VideoDetailDialogNativeScene":{"delayShow":3,"delayClose":5}}""")

    @After
    fun tearDown() {
        SceneConfigStore.update(null)
        SceneLimiter.limitedScenes.clear()
        StandInAdNetwork.noFillScenes.clear()
    }

    @Test
    fun theAdShowsAfterTheDelayAndClosesItselfWithPagePausesNotCounted() {
        configure()
        launcher.scheduleShow(host, PlayPageHost.CONTAINER, null)
        idleFor(2)
        launcher.onPagePause()
        idleFor(10)
        assertFalse(launcher.isAdShowing())
        launcher.onPageResume()
        idleFor(1)
        assertTrue(launcher.isAdShowing())
        assertEquals("VideoDetailDialogNativeScene",
            shownAd().findViewById<TextView>(R.id.native_ad_title).text.toString())

        idleFor(4)
        launcher.onPagePause()
        idleFor(10)
        assertTrue(launcher.isAdShowing())
        launcher.onPageResume()
        idleFor(1)
        assertFalse(launcher.isAdShowing())
        assertEquals(null, dialog())
    }

    @Test
    fun enteringTheSceneAgainSwapsInANewAdAndRestartsTheAutoClose() {
        configure()
        launcher.onEnterScene(host, PlayPageHost.CONTAINER, null)
        idleFor(0)
        val first = shownAd()
        idleFor(4)
        launcher.onEnterScene(host, PlayPageHost.CONTAINER, null)
        idleFor(0)
        assertNotSame(first, shownAd())
        idleFor(4)
        assertTrue(launcher.isAdShowing())

        // A refresh without fill keeps the ad, and the close timer counts on from where it was.
        val second = shownAd()
        StandInAdNetwork.noFillScenes += "VideoDetailDialogNativeScene"
        launcher.onEnterScene(host, PlayPageHost.CONTAINER, null)
        idleFor(0)
        assertSame(second, shownAd())
        idleFor(1)
        assertFalse(launcher.isAdShowing())
    }

    @Test
    fun nothingShowsForAnUnconfiguredOrLimitedSceneOrWhenTheDialogYields() {
        launcher.scheduleShow(host, PlayPageHost.CONTAINER, null)
        idleFor(5)
        configure()
        SceneLimiter.limitedScenes += "VideoDetailDialogNativeScene"
        launcher.scheduleShow(host, PlayPageHost.CONTAINER, null)
        idleFor(5)
        SceneLimiter.limitedScenes.clear()
        launcher.scheduleShow(host, PlayPageHost.CONTAINER) { true }
        idleFor(5)
        assertFalse(launcher.isAdShowing())
        assertEquals(null, dialog())
    }
}
