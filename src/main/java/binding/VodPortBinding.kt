/*
 * Binds the portrait VOD player controls by id, built the same way as the landscape binding.
 * inflate creates ls_view_vod_player, and bind looks up each view once into typed fields, two of
 * them ViewStubs for the error and replay views.
 */
package binding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.transsion.livesports.R
import com.transsion.livesports.base.widget.SecondariesSeekBar

/** Binding of ls_view_vod_player.xml, written as the view-binding compiler writes it. */
class VodPortBinding(
    private val rootView: FrameLayout,
    val ivPlay: ImageView,
    val ivCover: ImageView,
    val ivPip: View,
    val ivFullscreen: View,
    val seekBar: SecondariesSeekBar,
    val tvProgress: TextView,
    val tvSeekPreview: TextView,
    val vControlBarScrim: View,
    val bottomControlBar: View,
    val pbLoading: View,
    val stubError: ViewStub,
    val stubReplay: ViewStub,
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): VodPortBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): VodPortBinding {
            val root = inflater.inflate(R.layout.ls_view_vod_player, parent, false)
            // The tree is added only when asked and only to a non-null parent, and the binding is
            // returned either way.
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Both stubs are kept as stubs: once one is inflated it is no longer in the tree, so its
         * field cannot inflate it again and the inflated view must be kept from that call.
         */
        @JvmStatic
        fun bind(root: View): VodPortBinding = VodPortBinding(
            root as FrameLayout,
            root.findViewById(R.id.ivPlay),
            root.findViewById(R.id.ivCover),
            root.findViewById(R.id.ivPip),
            root.findViewById(R.id.ivFullscreen),
            root.findViewById(R.id.seekBar),
            root.findViewById(R.id.tvProgress),
            root.findViewById(R.id.tvSeekPreview),
            root.findViewById(R.id.vControlBarScrim),
            root.findViewById(R.id.bottomControlBar),
            root.findViewById(R.id.pbLoading),
            root.findViewById(R.id.stubError),
            root.findViewById(R.id.stubReplay),
        )
    }
}
