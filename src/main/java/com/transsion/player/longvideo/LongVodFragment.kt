/*
 * LongVodActivity adds a LongVodFragment once, passing it its intent extras. The fragment loads
 * the subject's detail, adds one button per episode and plays the first episode. Each play passes
 * through the intercept ad view: its start callback starts the player, and its end callback moves
 * on through switchEpisode. Player progress triggers mid-roll ads and holds playback while an ad
 * countdown is visible. The dialog ad and shop launchers share the bottom container and check
 * dialogShown before using it. The "For you" grid pages through LongVodApi using load-more.
 */
package com.transsion.player.longvideo

import android.content.res.ColorStateList
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import api.LongVodApi
import api.isApiSuccess
import cj.MatchesRepository
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.therouter.TheRouter
import com.transsion.livesports.bean.Subject
import com.transsion.livesports.ui.adapter.LoadMoreView
import com.transsion.member.premium.PremiumHalfScreenDialog
import com.transsion.memberapi.IPremiumApi
import com.transsion.moviedetail.adapter.ForYouSubjectProvider
import com.transsion.player.longvideo.ad.VideoDetailDialogAdLauncher
import com.transsion.player.longvideo.bean.LongVodDetail
import com.transsion.player.longvideo.bean.LongVodEpisode
import com.transsion.player.longvideo.ecommerce.ECommerceShopLauncher
import com.transsion.player.longvideo.intercept.InterceptCallback
import com.transsion.player.longvideo.intercept.SeasonTabState
import com.transsion.player.longvideo.ui.LongVodUiType
import com.transsion.player.orplayer.ORPlayerListener
import kk.AdFreeStatus
import kotlinx.coroutines.launch
import logging.AppLogger
import media.MediaSource
import sn.SubjectNavigator
import vp.LongVodPlayerBean
import wp.LongVodBinding

/** The long-video page of a subject (route [ROUTE]): it hosts [LongVodFragment]. */
class LongVodActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, LongVodFragment().apply { arguments = intent.extras }).commitNow()
        }
    }

    companion object {
        const val ROUTE = "/player/long_video"
    }
}

/**
 * A subject's episodes in the long-video player with its intercept ads; the episode buttons; the resolution choices,
 * of which the premium one needs a member; the bottom dialog ad and the shop sheet, one at a time, in the bottom
 * container; the "For you" subjects, page by page.
 */
class LongVodFragment : Fragment(), SeasonTabState {
    private var binding: LongVodBinding? = null
    private val dialogAdLauncher = VideoDetailDialogAdLauncher()
    private val shopLauncher = ECommerceShopLauncher()
    private var forYou: ForYouAdapter? = null
    /**
     * This is the next page to request and only advances after a page succeeds, so a failed page
     * is requested again.
     */
    private var nextForYouPage = 1
    private var detail: LongVodDetail? = null
    private var episode: LongVodEpisode? = null
    /**
     * Set only by a user tap that pauses. While it is set, neither the end of a mid-roll nor a tap
     * resumes playback other than through togglePause, and each new play clears it.
     */
    private var handPaused = false
    /**
     * Records whether the player was playing at onPause, so onResume restarts only what was
     * playing before.
     */
    private var playOnResume = false
    private val subjectId by lazy { arguments?.getString("subjectId").orEmpty() }

    private class ForYouAdapter(subject: Subject?) : BaseProviderMultiAdapter<Subject>(), LoadMoreModule {
        init {
            addItemProvider(ForYouSubjectProvider(subject, SPAN))
        }

        override fun getItemType(data: List<Subject>, position: Int): Int = 1002
    }

    /** The start ad is over: the episode plays. */
    private val startCallback = object : InterceptCallback {
        override fun onComplete() {
            val e = episode ?: return
            // The media id joins subject, season and episode, for example "abc-1-3". A missing url
            // becomes an empty string.
            binding?.player?.play("$subjectId-${e.season}-${e.episode}", e.url.orEmpty())
        }

        override fun onClick() = AppLogger.info(TAG, "intercept ad clicked")
    }

    /** The episode and its end ad are over: the next episode plays. */
    private val endCallback = object : InterceptCallback {
        // The next episode is chosen after the repository's current episode, not after this
        // fragment's episode field.
        override fun onComplete() = switchEpisode(true, TAG, MatchesRepository.currentEpisode())

        override fun onClick() = Unit
    }

    private val playerListener = object : ORPlayerListener {
        override fun onVideoStart(source: MediaSource?) {
            binding?.interceptAdView?.onVideoStart()
        }

        override fun onProgress(progress: Long, source: MediaSource?) {
            val b = binding ?: return
            // When a mid-roll ends, playback resumes unless the user paused it.
            b.interceptAdView.checkShowInterpolateAd(progress) { if (!handPaused) b.player.player.play() }
            // A mid-roll on screen holds the episode until it ends.
            if (adShowing()) b.player.player.pause()
        }

        override fun onCompletion(source: MediaSource?) {
            binding?.interceptAdView?.onCompletion(endCallback)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LongVodBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val b = binding ?: return
        b.title.text = arguments?.getString("title")
        b.player.player.addPlayerListener(playerListener)
        b.player.setOnClickListener { togglePause() }
        // Intercept ads are shown only when the user is not ad-free.
        b.interceptAdView.setPlaybackInterceptShowing(!AdFreeStatus.isAdFree())
        RESOLUTIONS.forEachIndexed { index, label ->
            b.resolution.addView(button(label) { chooseResolution(index) })
        }
        // The first resolution, 480P, starts selected.
        b.resolution.getChildAt(0).isSelected = true
        // Both launchers receive dialogShown, so whichever comes second waits while the container
        // is occupied.
        dialogAdLauncher.scheduleShow(this, R.id.dialogContainer, ::dialogShown)
        shopLauncher.schedule(this, R.id.dialogContainer, subjectId, TAG, ::dialogShown)
        viewLifecycleOwner.lifecycleScope.launch {
            // This runs in the view's lifecycle scope and stops with the view. Without a detail,
            // the page stays without episodes or the "For you" list.
            val d = MatchesRepository.load(subjectId) ?: return@launch
            detail = d
            // Buttons are added in episode order, which play relies on when it marks the selected
            // button by index.
            d.episodes.orEmpty().forEach { e -> b.episodes.addView(button(getString(R.string.long_vod_episode, e.episode)) { play(e) }) }
            setUpForYou(d.subject)
            // A subject with no episodes passes null, and play then returns at once.
            play(d.episodes?.firstOrNull())
        }
    }

    private fun button(label: String, onClick: () -> Unit) = TextView(requireContext()).apply {
        text = label
        setPadding(24, 16, 24, 16)
        // The chosen one (selected) in white, the others dimmed.
        setTextColor(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
            intArrayOf(resources.getColor(R.color.white_100, null), resources.getColor(R.color.gray_40, null))))
        setOnClickListener { onClick() }
    }

    /** One bottom dialog at a time: a launcher yields while the container holds one. */
    private fun dialogShown(): Boolean = childFragmentManager.findFragmentById(R.id.dialogContainer) != null

    /**
     * A visible ad countdown is what counts as an ad being on screen.
     */
    private fun adShowing(): Boolean = binding?.interceptAdView?.binding?.adCountDownView?.isVisible == true

    /** Plays [e] after its start ad; another episode than the first enters the dialog ad's scene again. */
    private fun play(e: LongVodEpisode?) {
        // Nothing happens until the detail has loaded, the view exists and an episode is given.
        val d = detail ?: return
        val b = binding ?: return
        e ?: return
        // A non-null episode means this is not the first play, so only episode changes re-enter
        // the dialog ad's scene.
        if (episode != null && dialogAdLauncher.isSceneAvailable()) dialogAdLauncher.onEnterScene(this, R.id.dialogContainer, ::dialogShown)
        episode = e
        // Only the button whose index matches the chosen episode stays selected.
        d.episodes.orEmpty().forEachIndexed { i, it -> b.episodes.getChildAt(i)?.isSelected = it == e }
        handPaused = false
        MatchesRepository.select(d, e)
        // The old episode stops and the ad view is reset before a new start ad is prepared, so no
        // earlier ad or stream carries over.
        b.player.player.stop()
        b.interceptAdView.reset()
        b.interceptAdView.onPlayerReset()
        // When the ad helper is not ready, the start callback runs directly and the episode plays
        // without a start ad.
        b.interceptAdView.initAdHelper(INTERCEPT_SCENE) { ready ->
            if (ready) b.interceptAdView.showStartAd(startCallback) else startCallback.onComplete()
        }
        b.interceptAdView.setPlayBean(LongVodPlayerBean(subjectId, e.season, e.episode), startCallback, b, this)
    }

    private fun togglePause() {
        val b = binding ?: return
        // A tap while playing pauses by hand. A tap while paused resumes only a hand pause, so a
        // tap does not undo a pause made by an ad or by onPause.
        if (b.player.isPlaying()) {
            handPaused = true
            b.player.player.pause()
            b.interceptAdView.handlePause(true)
        } else if (handPaused) {
            handPaused = false
            b.player.player.play()
        }
    }

    private fun chooseResolution(index: Int) {
        val b = binding ?: return
        // For a premium index such as 2 (1080P), a non-member or a missing premium service opens
        // the premium dialog and keeps the current selection.
        if (index in PREMIUM_RESOLUTIONS && TheRouter.get(IPremiumApi::class.java)?.isMember() != true) {
            showPremium()
            return
        }
        for (i in 0 until b.resolution.childCount) b.resolution.getChildAt(i).isSelected = i == index
    }

    private fun showPremium() {
        PremiumHalfScreenDialog().apply {
            setPageName(TAG)
            setSceneId(RESOLUTION_SCENE)
            setSubjectId(subjectId)
        }.show(childFragmentManager, "premium")
    }

    override fun onEntryClick(fromAd: Boolean, source: String, subject: Subject?) = showPremium()

    override fun switchEpisode(autoPlay: Boolean, source: String, from: LongVodEpisode?) {
        // When there is no next episode, nothing changes.
        play(MatchesRepository.next(from) ?: return)
    }

    private fun setUpForYou(subject: Subject?) {
        val b = binding ?: return
        val adapter = ForYouAdapter(subject).also { forYou = it }
        b.forYouList.layoutManager = StaggeredGridLayoutManager(SPAN, StaggeredGridLayoutManager.VERTICAL)
        b.forYouList.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            adapter.getItem(position).let { SubjectNavigator.open(it.subjectId, it.title) }
        }
        adapter.loadMoreModule.loadMoreView = LoadMoreView()
        // Each load-more request asks for the page in nextForYouPage.
        adapter.loadMoreModule.setOnLoadMoreListener { loadForYou() }
        loadForYou()
    }

    private fun loadForYou() {
        // The page is captured before launching, so the result is filed under the page that was
        // requested.
        val page = nextForYouPage
        viewLifecycleOwner.lifecycleScope.launch {
            val data = runCatching { LongVodApi.get().forYou(subjectId, page, FOR_YOU_PAGE_SIZE) }
                .onFailure { AppLogger.error(TAG, "for you page $page failed: ${it.message}") }
                .getOrNull()?.takeIf { it.isApiSuccess() }?.data
            // The adapter is read again after the request returns, and nothing happens if none is
            // set.
            val adapter = forYou ?: return@launch
            if (data == null) {
                adapter.loadMoreModule.loadMoreFail()
                return@launch
            }
            // Page 1 replaces the list and later pages append. For example, two successes load
            // items 1 to 6 and then 7 to 12.
            if (page == 1) adapter.setList(data.items.orEmpty()) else adapter.addData(data.items.orEmpty())
            nextForYouPage = page + 1
            // Load-more stops once the pager reports no more pages or omits the flag.
            if (data.pager?.hasMore == true) adapter.loadMoreModule.loadMoreComplete() else adapter.loadMoreModule.loadMoreEnd()
        }
    }

    override fun onResume() {
        super.onResume()
        dialogAdLauncher.onPageResume()
        shopLauncher.resume()
        // The current detail and episode are selected in the repository again, so the state it
        // holds matches this page after returning to it.
        detail?.let { MatchesRepository.select(it, episode) }
        val b = binding ?: return
        b.interceptAdView.onViewResume()
        // Playback resumes only if it was playing at pause time and no ad countdown is showing.
        if (playOnResume && !adShowing()) b.player.player.play()
    }

    override fun onPause() {
        super.onPause()
        dialogAdLauncher.onPagePause()
        shopLauncher.pause()
        val b = binding ?: return
        // This must be read before pausing the player, or it would always be false.
        playOnResume = b.player.isPlaying()
        b.player.player.pause()
        b.interceptAdView.onViewPause()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val land = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        binding?.let { it.interceptAdView.onUiTypeChanged(if (land) LongVodUiType.LAND else LongVodUiType.PORT, it) }
        // Only a switch to landscape is reported to the dialog ad launcher.
        if (land) dialogAdLauncher.onFullscreen()
    }

    override fun onDestroyView() {
        // The launchers and the ad view are torn down and the player released while the binding
        // still exists, then the binding is cleared.
        dialogAdLauncher.onDestroy()
        shopLauncher.reset()
        binding?.interceptAdView?.destroy()
        binding?.player?.player?.release()
        binding = null
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "long_video"
        /**
         * This one value sets both the grid's column count and the span passed to the subject
         * provider.
         */
        private const val SPAN = 3
        private const val FOR_YOU_PAGE_SIZE = 6
        private const val INTERCEPT_SCENE = "LongVodInterceptScene"
        private const val RESOLUTION_SCENE = "stream_resolution"
        private val RESOLUTIONS = listOf("480P", "720P", "1080P")
        /**
         * These are indexes into RESOLUTIONS; index 2 is 1080P.
         */
        private val PREMIUM_RESOLUTIONS = setOf(2)
    }
}
