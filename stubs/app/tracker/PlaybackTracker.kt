// Stand-in for the analytics SDK's playback tracker: writes the playback events to the log.
package tracker

import android.util.Log

class PlaybackTracker {
    private fun log(event: String) = Log.d("PlaybackTracker", event)
    fun startSession() = log("startSession")
    fun finishSession(contentId: String, matchId: String) = log("finishSession $contentId $matchId")
    fun reportSessionProgress(contentId: String, matchId: String, background: Boolean) = log("progress $contentId")
    fun onError(code: String, message: String) = log("error $code $message")
    fun onSetDataSource() = log("setDataSource")
    fun onLoadingBegin() = log("loadingBegin")
    fun onLoadingEnd() = log("loadingEnd")
    fun onRenderFirstFrame() = log("firstFrame")
    fun setDuration(duration: Long) = log("duration $duration")
    fun reportFirstFrame() = log("reportFirstFrame")
    fun onStart() = log("start")
    fun onPause() = log("pause")
    fun onCompletion() = log("completion")
    fun onProgress(position: Long) {}
    fun setUrl(url: String) = log("url $url")
    fun setResourceType(type: String) = log("type $type")
    fun setFormat(format: String) = log("format $format")
    fun setOps(ops: String) = log("ops $ops")
}
