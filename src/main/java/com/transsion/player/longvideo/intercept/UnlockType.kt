/*
 * Defines two unlock kinds, FREE and HD, carrying no extra data.
 */
package com.transsion.player.longvideo.intercept

internal enum class UnlockType {
    FREE,
    HD,
}
