/*
 * Binds the ls_view_live_player layout: the ivPlay, ivReplay, ivPip and ivFullscreen controls, a
 * control-bar scrim and bar, a loading block with its background image, and a ViewStub for the
 * error view. Both inflate overloads route through bind, which also wraps a tree that is already
 * inflated.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewbinding.ViewBinding
import com.transsion.livesports.R

/** Binding of ls_view_live_player.xml, written as the view-binding compiler writes it. */
class LivePortBinding(
    private val rootView: FrameLayout,
    val ivPlay: ImageView,
    val ivReplay: View,
    val ivPip: View,
    val ivFullscreen: View,
    val vControlBarScrim: View,
    val bottomControlBar: View,
    val llLoading: View,
    val ivLoadingBg: ImageView,
    val vsError: ViewStub,
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): LivePortBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LivePortBinding {
            val root = inflater.inflate(R.layout.ls_view_live_player, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * vsError stays a ViewStub, so its layout is inflated only when a caller calls inflate on
         * it. After that the stub is gone from the tree, and this field no longer points into it.
         */
        @JvmStatic
        fun bind(root: View): LivePortBinding = LivePortBinding(
            root as FrameLayout,
            root.findViewById(R.id.ivPlay),
            root.findViewById(R.id.ivReplay),
            root.findViewById(R.id.ivPip),
            root.findViewById(R.id.ivFullscreen),
            root.findViewById(R.id.vControlBarScrim),
            root.findViewById(R.id.bottomControlBar),
            root.findViewById(R.id.llLoading),
            root.findViewById(R.id.ivLoadingBg),
            root.findViewById(R.id.vsError),
        )
    }
}
