/*
 * Turns accelerometer shakes into a callback for ad screens. The listener is registered in
 * onPostResume only when the scene's ShakeConfig enables shaking. It is removed in onPause and
 * onDestroy, and the registered flag makes repeat register or unregister calls do nothing. Each
 * sensor event is converted to a magnitude in g, checked against the configured threshold and
 * debounced by elapsed time before onShakeDetected runs. The config is read once per activity
 * instance and cached, so an open screen keeps the values it first saw.
 */
package com.transsion.ad.bidding.base.activity.shake

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.SystemClock
import android.util.Log
import com.transsion.ad.bidding.base.activity.BaseAdActivity
import kotlin.math.sqrt

abstract class ShakeBaseActivity : BaseAdActivity() {
    /**
     * Resolved on first use; if the service is missing, registration just returns and no shakes
     * are reported.
     */
    private val sensorManager by lazy { getSystemService(Context.SENSOR_SERVICE) as? SensorManager }
    private val sensorListener = ShakeSensorListener()
    private var registered = false
    /**
     * Elapsed-realtime millis of the last accepted shake; only accepted shakes move it, so dropped
     * events never extend the debounce window.
     */
    private var lastShakeTime = 0L
    private var cachedConfig: ShakeConfig.Config? = null

    /** The ad scene whose config decides shake-to-click for this screen. */
    abstract fun getSceneId(): String

    /**
     * getSceneId must already return the right scene on first call, because the result is cached
     * for the rest of the activity's life.
     */
    private fun getShakeConfig(): ShakeConfig.Config {
        cachedConfig?.let { return it }
        return ShakeConfig.getConfig(getSceneId()).also { this.cachedConfig = it }
    }

    open fun onShakeDetected(
        shakeClickDebounceMs: Long,
        shakeAccelerationThreshold: Float
    ) {
        log(msg = "检测到一次有效摇一摇后的业务回调")
    }

    override fun onPostResume() {
        super.onPostResume()
        // Skips registering for a screen that is already finishing or destroyed.
        if (!isFinishing && !isDestroyed) {
            registerShakeListener()
        }
    }

    override fun onPause() {
        unregisterShakeListener()
        super.onPause()
    }

    override fun onDestroy() {
        unregisterShakeListener()
        super.onDestroy()
    }

    private fun registerShakeListener() {
        if (registered) {
            return
        }
        if (!getShakeConfig().isEnabled) {
            log(Log.WARN, "当前关闭了摇一摇功能")
            return
        }
        val sensorManager = sensorManager ?: return
        val accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) ?: return
        // registered mirrors the return value, so a failed registration leaves it false and the
        // next resume tries again.
        registered = sensorManager.registerListener(
            sensorListener,
            accelerometer,
            SensorManager.SENSOR_DELAY_UI
        )
    }

    private fun unregisterShakeListener() {
        if (!registered) {
            return
        }
        sensorManager?.unregisterListener(sensorListener)
        registered = false
    }

    private inner class ShakeSensorListener : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent?) {
            val accelerometerEvent = event ?: return
            if (accelerometerEvent.sensor?.type != Sensor.TYPE_ACCELEROMETER) {
                return
            }
            val config = getShakeConfig()
            if (!config.isEnabled) {
                return
            }

            val gravityX = accelerometerEvent.values[0]
            val gravityY = accelerometerEvent.values[1]
            val gravityZ = accelerometerEvent.values[2]
            // Magnitude of the acceleration expressed in multiples of g
            val gravityAccelerationG =
                sqrt((gravityX * gravityX + gravityY * gravityY + gravityZ * gravityZ).toDouble()).toFloat() /
                        SensorManager.GRAVITY_EARTH
            // A device lying still reads about (0, 0, 9.81), which is 1.0 g and below the default
            // 1.2. A reading of (8, 0, 9.81) gives sqrt(160.24) ≈ 12.66, which is about 1.29 g and
            // passes.
            if (gravityAccelerationG < config.accelerationThreshold) {
                return
            }

            val now = SystemClock.elapsedRealtime()
            // With a 2000 ms debounce, a second shake 1500 ms after an accepted one is dropped;
            // one at exactly 2000 ms is accepted.
            if (now - lastShakeTime < config.clickDebounceMs) {
                return
            }
            lastShakeTime = now
            onShakeDetected(config.clickDebounceMs, config.accelerationThreshold)
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit
    }
}
