/*
 * Holds typed references to the live-sports videos layout: both inflate forms create the layout's
 * root, add it to a parent only when asked, and hand it to bind, which finds the loading view and
 * the list by id.
 */
package jn

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.transsion.livesports.R

/** Binding of ls_fragment_live_sports_videos.xml, written as the view-binding compiler writes it. */
class LiveSportsVideosBinding(
    private val rootView: FrameLayout,
    val loadingView: View,
    val recyclerView: RecyclerView,
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): LiveSportsVideosBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LiveSportsVideosBinding {
            // Inflating with attach false returns the layout root itself rather than the parent,
            // so bind receives the right view; attaching happens on the next line.
            val root = inflater.inflate(R.layout.ls_fragment_live_sports_videos, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(root: View): LiveSportsVideosBinding = LiveSportsVideosBinding(
            root as FrameLayout,
            root.findViewById(R.id.loadingView),
            root.findViewById(R.id.recyclerView),
        )
    }
}
