/*
 * Shows or hides a view; hiding uses GONE, so the view leaves no space.
 */
package views

import android.view.View

object ViewExtensions {
    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    fun hide(view: View) {
        view.visibility = View.GONE
    }
}
