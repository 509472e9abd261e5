/*
 * Binds the ls_fragment_live_sports_commentary layout: a FrameLayout root holding a loading view,
 * an error view, a refresh icon and a RecyclerView. Every inflate path ends in bind, so a fragment
 * can also bind a view it already has.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.transsion.livesports.R

/** Binding of ls_fragment_live_sports_commentary.xml, written as the view-binding compiler writes it. */
class LiveSportsCommentaryBinding(
    private val rootView: FrameLayout,
    val loadingView: View,
    val errorView: View,
    val refreshIcon: ImageView,
    val recyclerView: RecyclerView,
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): LiveSportsCommentaryBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LiveSportsCommentaryBinding {
            val root = inflater.inflate(R.layout.ls_fragment_live_sports_commentary, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(root: View): LiveSportsCommentaryBinding = LiveSportsCommentaryBinding(
            root as FrameLayout,
            root.findViewById(R.id.loadingView),
            root.findViewById(R.id.errorView),
            root.findViewById(R.id.refreshIcon),
            root.findViewById(R.id.recyclerView),
        )
    }
}
