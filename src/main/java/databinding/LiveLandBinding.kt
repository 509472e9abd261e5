/*
 * Binds the ls_view_live_player_land layout: its FrameLayout root, the lock views (llLock, ivLock,
 * tvLock), two scrims, the back, play, replay, close and loading views, and the bottom control
 * bar. Both inflate overloads end in bind, which can also wrap a view tree inflated elsewhere.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.transsion.livesports.R

/** Binding of ls_view_live_player_land.xml, written as the view-binding compiler writes it. */
class LiveLandBinding(
    private val rootView: FrameLayout,
    val llLock: View,
    val vTopScrim: View,
    val vControlBarScrim: View,
    val ivBack: View,
    val bottomControlBar: View,
    val vLoading: View,
    val ivReplay: View,
    val ivClose: View,
    val ivPlay: ImageView,
    val ivLock: ImageView,
    val tvLock: TextView,
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): LiveLandBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LiveLandBinding {
            // A given parent only shapes the root's LayoutParams. If attachToParent is true but
            // the parent is null, the root is left unattached without an error.
            val root = inflater.inflate(R.layout.ls_view_live_player_land, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The constructor takes non-null views, so an id missing from the layout fails here with
         * NullPointerException instead of on first use.
         */
        @JvmStatic
        fun bind(root: View): LiveLandBinding = LiveLandBinding(
            root as FrameLayout,
            root.findViewById(R.id.llLock),
            root.findViewById(R.id.vTopScrim),
            root.findViewById(R.id.vControlBarScrim),
            root.findViewById(R.id.ivBack),
            root.findViewById(R.id.bottomControlBar),
            root.findViewById(R.id.vLoading),
            root.findViewById(R.id.ivReplay),
            root.findViewById(R.id.ivClose),
            root.findViewById(R.id.ivPlay),
            root.findViewById(R.id.ivLock),
            root.findViewById(R.id.tvLock),
        )
    }
}
