package og

import android.content.res.Resources
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Horizontal list spacing in dp: [space] between items, [edgeSpace] before the first and after the last. */
class SpaceItemDecoration(private val space: Float, private val edgeSpace: Float = 0f) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val density = Resources.getSystem().displayMetrics.density
        val pos = parent.getChildAdapterPosition(view)
        val last = (parent.adapter?.itemCount ?: 0) - 1
        outRect.left = ((if (pos == 0) edgeSpace else space / 2) * density).toInt()
        outRect.right = ((if (pos == last) edgeSpace else space / 2) * density).toInt()
    }
}
