package com.transsion.subroom

import android.app.Application
import com.blankj.utilcode.util.Utils
import com.transsion.baselib.report.AppForegroundTracker
import com.transsion.subroom.update.AppUpdateCoordinator
import com.therouter.TheRouter
import com.therouter.setContext

/**
 * The app's start-up: utilities, then the router (its route table and injectors, see a.TheRouterServiceProvideInjecter),
 * then the foreground tracking and the update coordinator's listeners.
 */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        Utils.init(this)
        setContext(this)
        TheRouter.init(this)
        AppForegroundTracker.init(this)
        AppUpdateCoordinator.start()
    }
}
