package vn

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of a grid whose cells share rows with full-width rows: [edge] at the screen sides, [top]
 * above every cell, and half of [setSpacing] on each inner side of a cell.
 */
class GridSpaceDecoration(
    private val edge: Int,
    private val top: Int,
    @Suppress("unused") pageSize: Int,
    private val spanCount: Int,
) : RecyclerView.ItemDecoration() {
    private var spacing = 0

    fun setSpacing(spacing: Int) {
        this.spacing = spacing
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val params = view.layoutParams as? GridLayoutManager.LayoutParams ?: return
        if (params.spanSize >= spanCount) return
        outRect.top = top
        outRect.left = if (params.spanIndex == 0) edge else spacing / 2
        outRect.right = if (params.spanIndex + params.spanSize >= spanCount) edge else spacing / 2
    }
}
