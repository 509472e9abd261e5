package com.transsion.player.longvideo.intercept

/** Told when an intercept ad is done and when its ad is clicked. */
interface InterceptCallback {
    fun onComplete()
    fun onClick()
}
