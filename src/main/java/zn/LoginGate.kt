package zn

import androidx.fragment.app.FragmentActivity
import com.transsion.livesports.R
import eo.BadgeManager
import signin.SignIn

/** Runs an action that needs a signed-in user, or the denied branch. */
object LoginGate {
    fun ensureLoggedIn(activity: FragmentActivity, onLoginGranted: () -> Unit, onLoginDenied: () -> Unit) {
        if (SignIn.isSignedIn()) onLoginGranted() else onLoginDenied()
    }

    fun showLoginPrompt(activity: FragmentActivity) {
        BadgeManager.showToast(activity, R.string.ls_login_required)
        SignIn.startSignIn(activity.javaClass.name)
    }
}
