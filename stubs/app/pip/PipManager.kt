// Stand-in for the host's picture-in-picture service: enters the system PiP mode of the page's
// activity and remembers which player is in it.
package pip

import android.app.PictureInPictureParams
import android.util.Log
import android.util.Rational
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.transsion.livesports.detail.bean.enums.LiveSportsPipActionType
import com.transsion.player.orplayer.ORPlayer
import model.PipPlayerInfo

class PipManager {
    private var pipPlayer: ORPlayer? = null
    private var page: String = ""

    fun bindPage(activity: FragmentActivity, matchId: String, path: String, extra: String) {
        page = "$path?id=$matchId"
    }

    fun enterPip(activity: FragmentActivity, info: PipPlayerInfo, actionType: LiveSportsPipActionType): Boolean {
        val entered = runCatching {
            activity.enterPictureInPictureMode(PictureInPictureParams.Builder().setAspectRatio(Rational(16, 9)).build())
        }.getOrDefault(false)
        if (entered) pipPlayer = info.player
        Log.i(TAG, "enterPip $actionType page=$page entered=$entered")
        return entered
    }

    fun onPictureInPictureModeChanged(isInPip: Boolean, activity: FragmentActivity, info: PipPlayerInfo) {
        pipPlayer = if (isInPip) info.player else null
    }

    fun isInPip(player: ORPlayer?): Boolean = player != null && player === pipPlayer

    fun isInPipOrFloat(player: ORPlayer?): Boolean = isInPip(player)

    fun closePip() {
        pipPlayer = null
    }

    fun refreshPlayer(activity: FragmentActivity, float: Boolean, firstShow: Boolean, parent: ViewGroup?, force: Boolean) {}

    fun onPreviewExpired(info: PipPlayerInfo) {
        if (info.player === pipPlayer) closePip()
    }

    companion object {
        private const val TAG = "PipManager"
    }
}
