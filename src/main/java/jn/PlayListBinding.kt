/*
 * Holds a typed reference to the play list layout's RecyclerView; both inflate forms build the
 * FrameLayout root and pass it to bind, which finds the list by id.
 */
package jn

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.transsion.livesports.R

/** Binding of ls_view_play_list.xml, written as the view-binding compiler writes it. */
class PlayListBinding(
    private val rootView: FrameLayout,
    val recyclerView: RecyclerView,
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): PlayListBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): PlayListBinding {
            // Attach stays false so the call returns the layout root for bind; the root is added
            // to parent afterwards only when asked.
            val root = inflater.inflate(R.layout.ls_view_play_list, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(root: View): PlayListBinding = PlayListBinding(
            root as FrameLayout,
            root.findViewById(R.id.recyclerView),
        )
    }
}
