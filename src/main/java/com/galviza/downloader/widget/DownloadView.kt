package com.galviza.downloader.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import com.blankj.utilcode.util.ActivityUtils
import com.galviza.downloader.DownloadManager
import com.galviza.downloader.ad.DownloadUnlockAdHelper
import com.transsion.home.R

/**
 * A subject's download button: it offers to play, or to download the subject's resource. A download is
 * unlocked by an ad ([DownloadUnlockAdHelper]); once unlocked the resource goes to the downloader.
 */
class DownloadView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatTextView(context, attrs) {
    var resourceId: String? = null
        private set
    private var subjectId: String? = null
    private var offersDownload = false
    private var unlockHelper: DownloadUnlockAdHelper? = null

    /** The resource the running unlock is for: the row may be bound to another subject by the time it ends. */
    private var unlocking: Pair<String?, String>? = null

    init {
        setOnClickListener { if (offersDownload) unlockDownload() }
    }

    fun setShowPlayType() {
        resourceId = null
        offersDownload = false
        setText(R.string.download_view_play)
    }

    fun setShowType(subjectId: String?, resourceId: String?, isPlay: Boolean) {
        this.resourceId = resourceId
        this.subjectId = subjectId
        val downloading = DownloadManager.isDownloading(resourceId)
        offersDownload = !isPlay && resourceId != null && !downloading
        setText(if (isPlay) R.string.download_view_play else if (downloading) R.string.download_view_downloading else R.string.download_view_download)
    }

    private fun unlockDownload() {
        val activity = ActivityUtils.getActivityByContext(context) as? AppCompatActivity ?: return
        unlocking = subjectId to (resourceId ?: return)
        val helper = unlockHelper ?: DownloadUnlockAdHelper(activity, ::onUnlocked, {}).also { unlockHelper = it }
        helper.showAd()
    }

    private fun onUnlocked() {
        val (subject, resource) = unlocking ?: return
        DownloadManager.download(subject, resource)
        if (resource == resourceId) setShowType(subjectId, resourceId, false)
    }
}
