// Stand-in for the picture-in-picture service's player record (outside service).
package model

import com.transsion.player.orplayer.ORPlayer
import com.transsion.player.ui.ORPlayerView

data class PipPlayerInfo(val playerView: ORPlayerView, val player: ORPlayer, val matchId: String, val source: String)
