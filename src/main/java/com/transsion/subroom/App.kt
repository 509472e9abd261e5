package com.transsion.subroom

import android.app.Application
import com.blankj.utilcode.util.Utils
import com.therouter.TheRouter
import com.therouter.setContext

/** The app's start-up: utilities, then the router (its route table and injectors, see a.TheRouterServiceProvideInjecter). */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        Utils.init(this)
        setContext(this)
        TheRouter.init(this)
    }
}
