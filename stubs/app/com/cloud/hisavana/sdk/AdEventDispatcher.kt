// Stand-in for the ad SDK's screen-to-holder event relay (com.cloud.hisavana.sdk.AdEventDispatcher), which is not
// served: events go to the observer registered under the id.
package com.cloud.hisavana.sdk

import java.util.concurrent.ConcurrentHashMap

object AdEventDispatcher {
    private val observers = ConcurrentHashMap<Long, (action: String, data: Any?) -> Unit>()

    fun register(observerId: Long, observer: (action: String, data: Any?) -> Unit) {
        observers[observerId] = observer
    }

    fun unregister(observerId: Long) {
        observers.remove(observerId)
    }

    fun dispatch(observerId: Long, action: String, data: Any?) {
        observers[observerId]?.invoke(action, data)
            ?: AdLogger.getLogger().w("AdEventDispatcher", "no observer $observerId for $action")
    }
}
