// Stand-in for the video engine's listener interface (outside SDK).
package com.transsion.player.orplayer

import media.MediaSource
import track.DashVideoTracksGroup
import track.Tracks

/** The engine's playback callbacks (each does nothing unless overridden). */
interface ORPlayerListener {
    fun onPlayError(errorInfo: PlayError, source: MediaSource?) {}
    fun onIsPlayingChanged(isPlaying: Boolean) {}
    fun onSetDataSource() {}
    fun onTracksAudioBitrateChange(audioBitrate: Int) {}
    fun onTracksVideoBitrateChange(videoBitrate: Int) {}
    fun onLoadingEnd(source: MediaSource?) {}
    fun onPlayerRelease(source: MediaSource?) {}
    fun onLoadingProgress(progress: Int, netSpeed: Float, source: MediaSource?) {}
    fun onRenderFirstFrame() {}
    fun onPrepare(source: MediaSource?) {}
    fun onTracksChange(tracks: Tracks) {}
    fun onLoadingBegin(source: MediaSource?) {}
    fun initPlayer() {}
    fun setOnSeekCompleteListener() {}
    fun onVideoStart(source: MediaSource?) {}
    fun canNonSubscriberPlay(canPlay: Boolean, specs: Int, index: Int, dashVideoTracksGroup: DashVideoTracksGroup) {}
    fun onLoopingStart() {}
    fun onCompletion(source: MediaSource?) {}
    fun onPlayerReset() {}
    fun onBufferedPosition(bufferedPosition: Long, source: MediaSource?) {}
    fun onVideoPause(source: MediaSource?) {}
    fun onFocusChange(hasFocus: Boolean) {}
    fun onVideoSizeChanged(width: Int, height: Int) {}
    fun onMediaItemTransition(mediaId: String?) {}
    fun onAliyunDecodeErrorChangeSoftwareDecoder(source: MediaSource?) {}
    fun onProgress(progress: Long, source: MediaSource?) {}
}
