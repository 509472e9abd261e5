// Stand-in for the video engine's scale modes (outside SDK).
package com.transsion.player.enum_

enum class ScaleMode { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_TO_FILL }
