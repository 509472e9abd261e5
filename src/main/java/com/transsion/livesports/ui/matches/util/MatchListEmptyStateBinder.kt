/*
 * Shows or hides an empty-state view and picks its message by scene. showScene makes the root
 * visible and sets its message text from getMessageRes, hide sets it GONE, and isVisible reads
 * that visibility back.
 */
package com.transsion.livesports.ui.matches.util

import android.view.View
import android.widget.TextView
import com.transsion.livesports.R

object MatchListEmptyStateBinder {
    enum class Scene {
        NO_MATCH_ON_DAY,
        NO_MATCH_IN_SEASON,
        NO_REMINDERS,
    }

    fun showScene(root: View, scene: Scene) {
        root.visibility = View.VISIBLE
        root.findViewById<TextView>(R.id.ls_tv_match_list_empty_message)
            .setText(getMessageRes(scene))
    }

    fun hide(root: View) {
        // GONE, not INVISIBLE, so the view takes no layout space, and isVisible then returns
        // false.
        root.visibility = View.GONE
    }

    fun isVisible(root: View): Boolean = root.visibility == View.VISIBLE

    fun getMessageRes(scene: Scene): Int = when (scene) {
        Scene.NO_MATCH_ON_DAY -> R.string.ls_matches_list_empty_day
        Scene.NO_MATCH_IN_SEASON -> R.string.ls_matches_list_empty
        Scene.NO_REMINDERS -> R.string.ls_matches_reminders_empty
    }
}
