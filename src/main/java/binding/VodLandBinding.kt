/*
 * Binds the landscape VOD player controls by id. inflate builds ls_view_vod_player_land and hands
 * the tree to bind, which looks up each control once and groups the centre buttons and loading
 * indicator into CenterControls.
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

/** Binding of ls_view_vod_player_land.xml, written as the view-binding compiler writes it. */
class VodLandBinding(
    private val rootView: FrameLayout,
    val ivPlay: ImageView,
    val seekBar: SecondariesSeekBar,
    val tvCurrentTime: TextView,
    val tvDuration: TextView,
    val tvSeekPreviewLand: TextView,
    val centerControls: CenterControls,
    val tvSpeed: TextView,
    val tvScale: TextView,
    val btnBack: View,
    val ivBack: View,
    val llLock: View,
    val ivLock: ImageView,
    val tvLock: TextView,
    val vTopScrim: View,
    val vControlBarScrimLand: View,
    val bottomControlBar: View,
    val stubReplay: ViewStub,
) : ViewBinding {
    /**
     * The root is the FrameLayout that bind cast the inflated root to, and a layout with any other
     * root class fails that cast.
     */
    override fun getRoot(): FrameLayout = rootView

    /** The centre controls group. */
    class CenterControls(val root: View, val ivCenterPause: ImageView, val ivForward: View, val ivRewind: View, val pbLoadingCenter: View)

    companion object {
        /**
         * With no parent, the root's layout_ attributes from the XML are ignored.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): VodLandBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): VodLandBinding {
            // Inflated without attaching so bind runs first, while a given parent still lends the
            // root its layout params.
            val root = inflater.inflate(R.layout.ls_view_vod_player_land, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * stubReplay is held as the ViewStub itself. After its inflate() the stub leaves the tree,
         * so a second inflate() on this field throws, and the replay view must be taken from what
         * the first call returns.
         */
        @JvmStatic
        fun bind(root: View): VodLandBinding = VodLandBinding(
            root as FrameLayout,
            root.findViewById(R.id.ivPlay),
            root.findViewById(R.id.seekBar),
            root.findViewById(R.id.tvCurrentTime),
            root.findViewById(R.id.tvDuration),
            root.findViewById(R.id.tvSeekPreviewLand),
            CenterControls(root.findViewById(R.id.centerControls), root.findViewById(R.id.ivCenterPause), root.findViewById(R.id.ivForward), root.findViewById(R.id.ivRewind), root.findViewById(R.id.pbLoadingCenter)),
            root.findViewById(R.id.tvSpeed),
            root.findViewById(R.id.tvScale),
            root.findViewById(R.id.btnBack),
            root.findViewById(R.id.ivBack),
            root.findViewById(R.id.llLock),
            root.findViewById(R.id.ivLock),
            root.findViewById(R.id.tvLock),
            root.findViewById(R.id.vTopScrim),
            root.findViewById(R.id.vControlBarScrimLand),
            root.findViewById(R.id.bottomControlBar),
            root.findViewById(R.id.stubReplay),
        )
    }
}
