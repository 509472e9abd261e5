package com.transsion.version.update

import logging.AppLogger

/** The update events for the analytics log: check result, prompt shown, prompt answered. */
object UpdateTracker {
    private const val TAG = "update_event"

    fun reportCheck(params: Map<String, String>) = AppLogger.info(TAG, "check $params")

    fun reportShow(fromPage: String, manual: Boolean, channel: String, preErrorMsg: String) =
        AppLogger.info(TAG, "show page_from=$fromPage manual=$manual channel=$channel pre_error=$preErrorMsg")

    fun reportClick(fromPage: String, confirmed: Boolean, channel: String) =
        AppLogger.info(TAG, "click page_from=$fromPage confirm=$confirmed channel=$channel")
}
