// Stand-in for the video engine's render view (outside SDK): a frame holding the texture view.
package com.transsion.player.ui

import android.content.Context
import android.view.SurfaceView
import android.view.TextureView
import android.widget.FrameLayout

class ORPlayerView(context: Context) : FrameLayout(context) {
    val surface: SurfaceView by lazy { SurfaceView(context).also { addView(it) } }
    val textureView: TextureView by lazy { TextureView(context).also { addView(it) } }
}
