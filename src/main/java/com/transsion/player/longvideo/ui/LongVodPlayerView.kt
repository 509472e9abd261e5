package com.transsion.player.longvideo.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.transsion.player.orplayer.ORPlayer
import com.transsion.player.orplayer.ORPlayerListener
import com.transsion.player.ui.ORPlayerView
import media.MediaSource
import playerfactory.PlayerFactory

/** The long-video player: the engine's player drawn in its render view; knows whether the episode has ended. */
class LongVodPlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    val player: ORPlayer = PlayerFactory.createPlayer()
    private var complete = false

    init {
        player.setTextureView(ORPlayerView(context).also { addView(it) }.textureView)
        player.addPlayerListener(object : ORPlayerListener {
            override fun onSetDataSource() {
                complete = false
            }

            override fun onPrepare(source: MediaSource?) {
                player.play()
            }

            override fun onCompletion(source: MediaSource?) {
                complete = true
            }
        })
    }

    /** Sets [url] as the content [id]; it plays once prepared. */
    fun play(id: String, url: String) {
        player.setDataSource(MediaSource(id, url))
        player.prepare()
    }

    fun isPlaying(): Boolean = player.isPlaying()

    fun isComplete(): Boolean = complete
}
