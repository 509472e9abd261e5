// Stand-in for the app's sign-in service (an outside account service): nobody is signed in unless a
// user id is set, and starting sign-in only logs the request.
package signin

import android.util.Log

object SignIn {
    @Volatile
    var userId: String? = null

    fun isSignedIn(): Boolean = userId != null

    fun startSignIn(from: String) {
        Log.i("SignIn", "sign-in requested from $from")
    }
}
