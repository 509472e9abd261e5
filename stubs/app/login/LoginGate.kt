// Stand-in for the host's sign-in service: nobody is signed in here, so the gate always takes the
// sign-in branch, and starting sign-in only logs.
package login

import android.app.Activity
import android.util.Log

object LoginGate {
    fun isLoggedIn(): Boolean = false

    fun checkLogin(activity: Activity, onLoggedIn: () -> Unit, onNeedLogin: () -> Unit) {
        if (isLoggedIn()) onLoggedIn() else onNeedLogin()
    }

    fun startLogin(activity: Activity) {
        Log.i("LoginGate", "sign-in requested from ${activity.localClassName}")
    }
}
