package com.transsion.mbtools

import android.os.Build

/**
 * Salt built from the first four characters of the build ID and the manufacturer.
 */
internal object SystemSalt : () -> String {
    /**
     * Throws if Build.ID is shorter than four characters.
     */
    override fun invoke(): String = Build.ID.substring(0, 4) + Build.MANUFACTURER.trim()
}
