/*
 * A lazily created single instance keeps callbacks; notifyMemberChanged runs each of them on the
 * caller's thread.
 */
package com.transsion.member

import java.util.concurrent.CopyOnWriteArrayList

/** Tells the registered pages that the login or member state changed. */
class ObserveLoginAction private constructor() {
    private val memberListeners = CopyOnWriteArrayList<() -> Unit>()

    fun addMemberChangedListener(listener: () -> Unit) {
        // Adding the same lambda instance twice keeps it once, and removal needs that same
        // instance.
        memberListeners.addIfAbsent(listener)
    }

    fun removeMemberChangedListener(listener: () -> Unit) {
        memberListeners.remove(listener)
    }

    fun notifyMemberChanged() {
        // Iteration runs over a snapshot, so adding or removing a listener during the loop does
        // not change this round's calls.
        memberListeners.forEach { it() }
    }

    companion object {
        val instance by lazy { ObserveLoginAction() }
    }
}
