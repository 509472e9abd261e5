package formatter

import android.content.Context
import com.transsion.livesports.R
import java.util.Locale

/** The display name of a sport as the server names it; an unknown sport keeps its name. */
object SportNameFormatter {
    fun format(context: Context, name: String): String = when (name.lowercase(Locale.US)) {
        "football" -> context.getString(R.string.ls_sport_football)
        "basketball" -> context.getString(R.string.ls_sport_basketball)
        "cricket" -> context.getString(R.string.ls_sport_cricket)
        else -> name
    }
}
