package logging

import android.util.Log

/**
 * Logging mix-in for ad classes: lines go to android.util.Log under the class's tag.
 */
interface AdLogger {
    val classTag: String
        get() = javaClass.simpleName

    fun onLog(logLevel: Int, className: String, msg: String, printStack: Boolean) {
        val line = if (printStack) msg + "\n" + Log.getStackTraceString(Throwable()) else msg
        Log.println(logLevel, className, line)
    }

    fun log(logLevel: Int = Log.DEBUG, msg: String, printStack: Boolean = false) {
        onLog(logLevel, classTag, msg, printStack)
    }
}
