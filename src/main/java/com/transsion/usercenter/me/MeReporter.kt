package com.transsion.usercenter.me

import logging.AppLogger

/** The Me page's events for the analytics log. */
object MeReporter {
    private const val TAG = "me_event"

    fun reportShow(module: String) = AppLogger.info(TAG, "show $module")

    fun reportClick(module: String) = AppLogger.info(TAG, "click $module")
}
