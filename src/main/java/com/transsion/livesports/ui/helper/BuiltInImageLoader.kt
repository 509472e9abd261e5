/*
 * Decodes an asset image on the IO dispatcher within the view's lifecycle scope and sets it on the
 * ImageView. The view's tags hold the running job and the requested subject id, and each loadInto
 * cancels the previous load first.
 */
package com.transsion.livesports.ui.helper

import android.graphics.BitmapFactory
import android.widget.ImageView
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.transsion.livesports.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 从 assets 解码图片后回到主线程 setImage。
 * 用法：loadInto / cancelLoad。
 */
internal object BuiltInImageLoader {

    /**
     * Clearing the subject id tag makes any load still running fail its final check.
     */
    fun cancelLoad(imageView: ImageView) {
        (imageView.getTag(R.id.ls_tag_load_job) as? Job)?.cancel()
        imageView.setTag(R.id.ls_tag_load_job, null)
        imageView.setTag(R.id.ls_tag_subject_id, null)
    }

    fun loadInto(
        imageView: ImageView,
        assetUrl: String?,
        subjectId: String?,
    ) {
        cancelLoad(imageView)
        if (assetUrl.isNullOrEmpty()) return
        if (subjectId.isNullOrEmpty()) return
        imageView.setTag(R.id.ls_tag_subject_id, subjectId)
        // Without a lifecycle owner nothing loads, though the subject id tag stays set.
        val lifecycleOwner = imageView.findViewTreeLifecycleOwner() ?: return
        val job = lifecycleOwner.lifecycleScope.launch {
            val bitmap = withContext(Dispatchers.IO) {
                runCatching {
                    imageView.context.assets.open(assetUrl).use { BitmapFactory.decodeStream(it) }
                }.getOrNull()
            }
            if (bitmap == null) return@launch
            // If the view was rebound to another subject meanwhile, the stale bitmap is dropped.
            if (imageView.getTag(R.id.ls_tag_subject_id) != subjectId) return@launch
            imageView.setImageBitmap(bitmap)
        }
        imageView.setTag(R.id.ls_tag_load_job, job)
    }
}
