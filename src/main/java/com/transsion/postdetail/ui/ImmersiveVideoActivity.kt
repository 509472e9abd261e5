/*
 * Plays a short's videos in a vertical ViewPager2 over one shared player. Each selected page sets
 * its item's video on the player and prepares it, and the listener starts it once prepared if the
 * activity is resumed. Pages come through one LiveData: loadNext builds a loader for nextPage, the
 * loader posts into it, and onResult appends the items and stores the next page. Selecting one of
 * the last two pages asks for more, and a flag keeps one load at a time.
 */
package com.transsion.postdetail.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.transsion.livesports.R
import com.transsion.moviedetailapi.bean.PostSubjectBean
import com.transsion.moviedetailapi.bean.PostSubjectItem
import com.transsion.player.orplayer.ORPlayer
import com.transsion.player.orplayer.ORPlayerListener
import com.transsion.player.orplayer.PlayError
import com.transsion.postdetail.ui.fragment.preload.ECommerceVideoDataLoader
import com.transsion.postdetail.ui.fragment.preload.VideoImmersiveDataLoaderV2
import com.transsion.postdetail.util.PostSubjectUtils
import dataloader.BaseDataLoader
import media.MediaSource
import playerfactory.PlayerFactory
import track.DashVideoTracksGroup
import track.Tracks

/**
 * The immersive video page a short opens: its videos one a screen, swiped up and down, the one shown
 * played by the video engine. An e-commerce short pages through the e-commerce videos; another short
 * through the short videos, the first page by page number with it first, the next ones after the last
 * video shown.
 */
class ImmersiveVideoActivity : AppCompatActivity() {
    /**
     * Typed Any because the loaders post into it; onResult drops anything that is not a
     * PostSubjectBean.
     */
    private val results = MutableLiveData<Any>()
    private val adapter = object : BaseQuickAdapter<PostSubjectItem, BaseViewHolder>(R.layout.post_item_immersive) {
        override fun convert(holder: BaseViewHolder, item: PostSubjectItem) {
            holder.setText(R.id.immersiveTitle, item.subject?.title)
        }
    }
    private var subjectId = ""
    private var ecommerceLoader: ECommerceVideoDataLoader? = null
    private var loader: BaseDataLoader? = null
    /**
     * Starts at "1"; null or empty means there is no further page, and loadNext then does nothing.
     */
    private var nextPage: String? = "1"
    /**
     * Set by loadNext and cleared by onResult; while set, page selections start no other load.
     */
    private var loading = false
    /**
     * Position of the item whose video is on the player; -1 before any, so position 0 is not taken
     * as already playing.
     */
    private var playingIndex = -1
    /**
     * One player serves all pages and draws into the activity's immersivePlayer view, so changing
     * pages swaps its data source.
     */
    internal val player: ORPlayer = PlayerFactory.createPlayer()

    private val items: List<PostSubjectItem> get() = adapter.data

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.post_activity_immersive)
        subjectId = intent.getStringExtra(EXTRA_SUBJECT_ID).orEmpty()
        player.setTextureView(findViewById(R.id.immersivePlayer))
        player.addPlayerListener(PlayWhenPrepared())
        findViewById<ViewPager2>(R.id.immersivePager).apply {
            orientation = ViewPager2.ORIENTATION_VERTICAL
            adapter = this@ImmersiveVideoActivity.adapter
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    play(position)
                    // With 10 items, selecting position 8 or 9 calls loadNext.
                    if (position >= items.size - 2) loadNext()
                }
            })
        }
        results.observe(this, ::onResult)
        loadNext()
    }

    private fun loadNext() {
        val page = nextPage
        if (loading || page.isNullOrEmpty()) return
        loading = true
        // The e-commerce loader is made once and reused, with its page field moved to the next
        // page.
        val next = if (intent.getBooleanExtra(EXTRA_ECOMMERCE, false)) {
            (ecommerceLoader ?: ECommerceVideoDataLoader(subjectId).also { ecommerceLoader = it }).also { it.page = page }
        } else {
            // A new loader each time; the cursor is the subject id of the last loaded item, null
            // on the first page.
            VideoImmersiveDataLoaderV2(subjectId, page = page, cursor = items.lastOrNull()?.subject?.subjectId)
        }
        loader = next
        // Only the loader held here is cancelled in onDestroy.
        next.load(results)
    }

    /** A page's videos are added; a failed page is asked for again at the next swipe. */
    private fun onResult(result: Any) {
        // Cleared before the type check, so after a failed result the next selection of one of the
        // last two pages asks again for the same nextPage.
        loading = false
        val page = result as? PostSubjectBean ?: return
        val start = items.size
        page.items?.let(PostSubjectUtils::prepare)
        adapter.addData(page.items.orEmpty())
        // Becomes null unless hasMore is true, ending paging even when a next page number came.
        nextPage = page.pager?.nextPage?.takeIf { page.pager?.hasMore == true }
        // Only the first page starts playback itself; later pages play when swiped to.
        if (start == 0) play(0)
    }

    private fun play(position: Int) {
        val item = items.getOrNull(position) ?: return
        val url = item.media?.video
        // Reselecting the playing page, or a page whose item has no video, leaves the player as it
        // is.
        if (position == playingIndex || url.isNullOrEmpty()) return
        playingIndex = position
        player.setDataSource(MediaSource(item.subject?.subjectId.orEmpty(), url))
        player.prepare()
    }

    override fun onResume() {
        super.onResume()
        player.play()
    }

    override fun onPause() {
        player.pause()
        super.onPause()
    }

    override fun onDestroy() {
        loader?.cancel()
        player.release()
        super.onDestroy()
    }

    /** Starts each video once the engine has prepared it, while the page is in front. */
    private inner class PlayWhenPrepared : ORPlayerListener {
        override fun onPrepare(source: MediaSource?) {
            // A prepare that finishes while the activity is not resumed does not start; onResume
            // plays it later.
            if (lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)) player.play()
        }

        override fun onPlayError(errorInfo: PlayError, source: MediaSource?) {}
        override fun onIsPlayingChanged(isPlaying: Boolean) {}
        override fun onSetDataSource() {}
        override fun onTracksAudioBitrateChange(audioBitrate: Int) {}
        override fun onTracksVideoBitrateChange(videoBitrate: Int) {}
        override fun onLoadingEnd(source: MediaSource?) {}
        override fun onPlayerRelease(source: MediaSource?) {}
        override fun onLoadingProgress(progress: Int, netSpeed: Float, source: MediaSource?) {}
        override fun onRenderFirstFrame() {}
        override fun onTracksChange(tracks: Tracks) {}
        override fun onLoadingBegin(source: MediaSource?) {}
        override fun initPlayer() {}
        override fun setOnSeekCompleteListener() {}
        override fun onVideoStart(source: MediaSource?) {}
        override fun canNonSubscriberPlay(canPlay: Boolean, specs: Int, index: Int, dashVideoTracksGroup: DashVideoTracksGroup) {}
        override fun onLoopingStart() {}
        override fun onCompletion(source: MediaSource?) {}
        override fun onPlayerReset() {}
        override fun onBufferedPosition(bufferedPosition: Long, source: MediaSource?) {}
        override fun onVideoPause(source: MediaSource?) {}
        override fun onFocusChange(hasFocus: Boolean) {}
        override fun onVideoSizeChanged(width: Int, height: Int) {}
        override fun onMediaItemTransition(mediaId: String?) {}
        override fun onAliyunDecodeErrorChangeSoftwareDecoder(source: MediaSource?) {}
        override fun onProgress(progress: Long, source: MediaSource?) {}
    }

    companion object {
        private const val EXTRA_SUBJECT_ID = "subject_id"
        private const val EXTRA_ECOMMERCE = "ecommerce"

        /**
         * onCreate reads both extras, taking an empty subject id and false when they are missing.
         */
        fun intent(context: Context, subjectId: String, ecommerce: Boolean): Intent =
            Intent(context, ImmersiveVideoActivity::class.java)
                .putExtra(EXTRA_SUBJECT_ID, subjectId)
                .putExtra(EXTRA_ECOMMERCE, ecommerce)
    }
}
