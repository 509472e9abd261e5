package com.transsion.player.longvideo.dialog

import androidx.fragment.app.Fragment
import java.util.WeakHashMap

/**
 * The bottom dialogs open on the play page, each marked whether it is an ad.
 */
object BottomDialogManager {
    private val dialogs = WeakHashMap<Fragment, Boolean>()

    fun register(dialog: Fragment, isAd: Boolean = false) {
        dialogs[dialog] = isAd
    }

    fun unregister(dialog: Fragment) {
        dialogs.remove(dialog)
    }
}
