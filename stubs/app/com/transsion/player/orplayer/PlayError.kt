// Stand-in for the video engine's error record (outside SDK).
package com.transsion.player.orplayer

data class PlayError(val errorCode: Int, val errorMessage: String?)
