/*
 * Base activity for ad screens that mixes in AdLogger; both overrides only delegate to the
 * AdLogger defaults.
 */
package com.transsion.ad.bidding.base.activity

import androidx.appcompat.app.AppCompatActivity
import logging.AdLogger

abstract class BaseAdActivity : AppCompatActivity(), AdLogger {
    override val classTag: String
        get() = super.classTag

    override fun onLog(logLevel: Int, className: String, msg: String, printStack: Boolean) {
        super.onLog(logLevel, className, msg, printStack)
    }
}
