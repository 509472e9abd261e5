package com.transsion.livesports.ui.matches.util

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 向列表前端插入 item 时保持滚动位置。
 *
 * 插入后原列表首个位置会后移, 因此在 [onItemsAdded] 之后将滚动位置恢复到修正后的位置。
 */
class ScrollPreservingLayoutManager(context: Context) : LinearLayoutManager(context) {

    /**
     * RecyclerView.NO_POSITION means no restore is pending.
     */
    private var pendingPosition: Int = RecyclerView.NO_POSITION
    private var pendingOffset: Int = 0

    /**
     * 记录插入数据前的首个可见位置。
     * @param originalFirstVisible 插入前的列表首个可见 item 的位置
     * @param prependCount 插入到列表前端的 item 数量
     * @param offset 首个可见 item 相对列表顶部的偏移
     */
    fun rememberScrollPosition(originalFirstVisible: Int, prependCount: Int, offset: Int) {
        // If position 3 is first visible and 5 items are prepended, the restore goes to position
        // 8.
        pendingPosition = originalFirstVisible + prependCount
        pendingOffset = offset
    }

    override fun onItemsAdded(recyclerView: RecyclerView, positionStart: Int, itemCount: Int) {
        super.onItemsAdded(recyclerView, positionStart, itemCount)
        // Fires once, on the next insertion of any kind, so remember the position just before
        // prepending.
        if (pendingPosition != RecyclerView.NO_POSITION) {
            scrollToPositionWithOffset(pendingPosition, pendingOffset)
            pendingPosition = RecyclerView.NO_POSITION
        }
    }
}
