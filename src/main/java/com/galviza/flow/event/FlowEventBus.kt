/*
 * Holds one replaying shared flow per key in an application-scoped view model, so a collector that
 * starts late still gets the last event posted under that key.
 */
package com.galviza.flow.event

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewModelScope
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/** The app-wide event bus: one replaying flow of events per key. */
class FlowEventBus : ViewModel() {
    private val flows = ConcurrentHashMap<String, MutableSharedFlow<Any>>()

    fun flowOf(key: String): MutableSharedFlow<Any> = flows.getOrPut(key) { MutableSharedFlow(replay = 1) }

    fun postEvent(key: String, value: Any, delayMs: Long) {
        viewModelScope.launch {
            // Delays run independently: posting A with 500 ms and then B with 0 emits B first, and
            // A ends up as the replayed value.
            if (delayMs > 0) delay(delayMs)
            flowOf(key).emit(value)
        }
    }
}

/** The view models that live as long as the application. */
object AppScopeVMlProvider : ViewModelStoreOwner {
    override val viewModelStore = ViewModelStore()
    private val provider by lazy { ViewModelProvider(this) }

    fun <T : ViewModel> getApplicationScopeViewModel(modelClass: Class<T>): T = provider[modelClass]
}
