// Stand-in for the device vendor's update prompt, which is not in this app: it shows nothing and
// hands back to the app's own dialog at once, as the vendor helper does when it cannot show.
package xy

import android.app.Activity

object CustomDialogHelper {
    fun show(from: String, manual: Boolean, activity: Activity, targetVersion: String, onFallback: (String) -> Unit) {
        onFallback("")
    }
}
