package com.galviza.downloader.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.transsion.home.R

/** A subject's download button: it offers to play, or to download the subject's resource. */
class DownloadView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatTextView(context, attrs) {
    var resourceId: String? = null
        private set

    fun setShowPlayType() {
        resourceId = null
        setText(R.string.download_view_play)
    }

    fun setShowType(subjectId: String?, resourceId: String?, isPlay: Boolean) {
        this.resourceId = resourceId
        setText(if (isPlay) R.string.download_view_play else R.string.download_view_download)
    }
}
