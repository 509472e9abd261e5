// Stand-in for the sign-in SDK's login gate: nobody is ever logged in, and a login request is only
// recorded (no real sign-in screen is started).
package login

import android.app.Activity

object LoginGate {
    /** How many times a login screen was asked for. */
    var loginRequests = 0
        private set

    fun isLoggedIn(): Boolean = false

    fun requireLogin(context: Activity, onSuccess: () -> Unit, onCancel: () -> Unit) {
        if (isLoggedIn()) onSuccess() else onCancel()
    }

    fun startLogin(activity: Activity) {
        loginRequests++
    }

    fun launchLogin(activity: Activity) = startLogin(activity)
}
