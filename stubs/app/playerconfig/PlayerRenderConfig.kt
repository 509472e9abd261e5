// Stand-in for the video engine's render setting (outside SDK): renders to a TextureView.
package playerconfig

object PlayerRenderConfig {
    fun useSurfaceView(): Boolean = false
}
