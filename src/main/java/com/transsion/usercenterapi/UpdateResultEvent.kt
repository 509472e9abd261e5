package com.transsion.usercenterapi

/** Posted on the app's event bus when a check finds an update (the Me page marks its update entry). */
data class UpdateResultEvent(val hasUpdate: Boolean)
