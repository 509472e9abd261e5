package og

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils

/** Spacing of a horizontal row, in dp: [space] between cards and [edge] before the first and after the last. */
class SpacingDecoration(space: Float, vertical: Float, edge: Float) : RecyclerView.ItemDecoration() {
    private val spacePx = SizeUtils.dp2px(space)
    private val verticalPx = SizeUtils.dp2px(vertical)
    private val edgePx = SizeUtils.dp2px(edge)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val last = (parent.adapter?.itemCount ?: 0) - 1
        outRect.set(if (position == 0) edgePx else spacePx / 2, verticalPx, if (position == last) edgePx else spacePx / 2, verticalPx)
    }
}
