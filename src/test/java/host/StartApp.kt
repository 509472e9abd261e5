package host

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.therouter.TheRouter
import com.transsion.ad.scene.SceneConfigStore
import com.transsion.subroom.activity.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.backend.StubBackend
import stubs.calendar.StubCalendarProvider
import java.io.File
import java.time.Duration

/**
 * The README start command's host part (run only by scripts/start.sh, not by `mvn test`): starts the stub
 * backend and the calendar provider stand-in, starts the launcher, or the route or deep link given as -Dstart.target, under Robolectric,
 * prints the view tree on screen and saves it as a PNG (-Dstart.png), then stops both.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        val host = StubBackend.start()
        println("stub backend: $host")
        StubCalendarProvider.install()
        // The ad cloud's scene config, which the ad SDK would fetch at start: the data file's adScenes section.
        SceneConfigStore.update(StubBackend.data.get("adScenes")?.toString())
        try {
            val activity = launch(System.getProperty("start.target").orEmpty())
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            println("screen: ${activity.javaClass.name}")
            printTree(activity.window.decorView, "")
            val png = File(System.getProperty("start.png") ?: "screen.png").absoluteFile
            save(activity.window.decorView, png)
            println("screenshot: $png")
        } finally {
            StubBackend.stop()
        }
    }

    /** The launcher for an empty target; else the activity that the router starts for the path or link. */
    private fun launch(target: String): Activity {
        if (target.isEmpty()) return Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TheRouter.build(target).navigation()
        shadowOf(Looper.getMainLooper()).idle()
        val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            ?: error("nothing was started for $target")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun printTree(view: View, indent: String) {
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }
        val visibility = when (view.visibility) { View.VISIBLE -> "visible"; View.INVISIBLE -> "invisible"; else -> "gone" }
        println(buildString {
            append(indent).append(view.javaClass.simpleName)
            id?.let { append(" #").append(it) }
            text?.let { append(" \"").append(it).append('"') }
            append(" [").append(visibility).append(']')
        })
        if (view is ViewGroup) for (i in 0 until view.childCount) printTree(view.getChildAt(i), "$indent  ")
    }

    private fun save(view: View, file: File) {
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
