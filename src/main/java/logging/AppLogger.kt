/*
 * Maps the app's many logging names onto four Log levels: the info forms go to Log.i, the debug
 * forms to Log.d, warn to Log.w and the error forms to Log.e.
 */
package logging

import android.util.Log

/**
 * The app's logger over android.util.Log. The Boolean of the three-argument forms (flush or
 * isDebug) is accepted for the callers' sake; every line goes to Log.
 */
object AppLogger {
    fun info(tag: String, msg: String, flush: Boolean = false) {
        Log.i(tag, msg)
    }

    fun i(tag: String, msg: String, flush: Boolean = false) = info(tag, msg, flush)

    fun notice(tag: String, msg: String, flush: Boolean = false) = info(tag, msg, flush)

    fun debug(tag: String, msg: String, isDebug: Boolean = false) {
        Log.d(tag, msg)
    }

    fun d(tag: String, msg: String) = debug(tag, msg)

    fun log(tag: String, msg: String) = debug(tag, msg)

    fun logD(tag: String, msg: String) = debug(tag, msg)

    fun logError(tag: String, msg: String) = error(tag, msg)

    fun warn(tag: String, msg: String, isDebug: Boolean = false) {
        Log.w(tag, msg)
    }

    fun error(tag: String, msg: String, flush: Boolean = false) {
        Log.e(tag, msg)
    }

    fun logInfo(tag: String, msg: String) = info(tag, msg)

    /**
     * Two-argument calls resolve to the other logError, which has no defaulted parameter; both
     * reach Log.e.
     */
    fun logError(tag: String, msg: String, flush: Boolean = false) = error(tag, msg, flush)

    fun show(tag: String, msg: String) = debug(tag, msg)

    fun logMessages(tag: String, msg: String) = info(tag, msg)

    /**
     * Same as error, with the flush flag passed on unchanged.
     */
    fun logFailure(tag: String, msg: String, flush: Boolean = false) = error(tag, msg, flush)
}
