/*
 * Builds the sport tabs by hand instead of through a RecyclerView: attach stores the row, update
 * rebuilds every child and then highlights one, and select only toggles isSelected on existing
 * children. Calls made before attach or after release do nothing.
 */
package com.transsion.livesports.ui.adapter

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.transsion.livesports.R
import com.transsion.livesports.ui.matches.SportItem

/** The sport tab strip of a host page: one text tab per sport inside the attached row. */
class SportTabAdapter(private val onTabClick: (Int) -> Unit) {
    private var container: LinearLayout? = null

    fun attach(container: LinearLayout) {
        this.container = container
    }

    fun update(items: List<SportItem>, selectedIndex: Int) {
        val row = container ?: return
        row.removeAllViews()
        val inflater = LayoutInflater.from(row.context)
        items.forEachIndexed { index, item ->
            val tab = inflater.inflate(R.layout.ls_item_sport_tab, row, false) as TextView
            tab.text = item.name
            tab.setOnClickListener { onTabClick(index) }
            row.addView(tab)
        }
        select(selectedIndex)
    }

    fun select(index: Int) {
        val row = container ?: return
        // An index outside 0 until childCount, such as -1, leaves every tab unselected.
        for (i in 0 until row.childCount) row.getChildAt(i).isSelected = i == index
    }

    fun release() {
        container?.removeAllViews()
        container = null
    }
}
