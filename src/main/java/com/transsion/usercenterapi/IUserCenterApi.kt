package com.transsion.usercenterapi

import android.app.Activity

/** The user center module's service, got through the router. */
interface IUserCenterApi {
    fun open(activity: Activity)
}
