/*
 * Tests how ShakeConfig merges scene config and how ShakeBaseActivity handles the accelerometer.
 * ShakeScreen is a minimal subclass for the SplashScene scene that records each detected shake
 * with the debounce and threshold it was given. The tests feed config through SceneConfigStore,
 * which is static, so clearConfig resets it after each test. They then send synthetic
 * accelerometer events to the shadow SensorManager's listeners.
 */
package com.transsion.ad.bidding.base.activity.shake

import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import com.transsion.ad.scene.SceneConfigStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import java.time.Duration

class ShakeScreen : ShakeBaseActivity() {
    /**
     * Each entry is the debounce in ms and the acceleration threshold passed on one detected
     * shake.
     */
    val shakes = mutableListOf<Pair<Long, Float>>()
    override fun getSceneId() = "SplashScene"
    override fun onShakeDetected(shakeClickDebounceMs: Long, shakeAccelerationThreshold: Float) {
        shakes += shakeClickDebounceMs to shakeAccelerationThreshold
    }
}

@RunWith(RobolectricTestRunner::class)
class ShakeToClickTest {
    @After
    fun clearConfig() = SceneConfigStore.update(null)

    @Test
    fun sceneKeysOverrideTheBaseFieldByFieldAndBadValuesFallBack() {
        // With no config: off, threshold 1.2 and debounce 2000 ms.
        assertEquals(ShakeConfig.Config(false, 1.2f, 2000L), ShakeConfig.getConfig("SplashScene"))
        SceneConfigStore.update("""{"ShakeConfig":{"isShakeToClick":true,"shakeAccelerationThreshold":1.5},
            "SplashScene":{"shakeAccelerationThreshold":-1,"shakeClickDebounceMs":500},
            "OtherScene":{"showClose":true}}""")
        // SplashScene's threshold of -1 is not taken, so the base 1.5 stays, while its 500 ms
        // debounce replaces the default. OtherScene sets no shake keys, so it gets the base values
        // with the 2000 ms default.
        assertEquals(ShakeConfig.Config(true, 1.5f, 500L), ShakeConfig.getConfig("SplashScene"))
        assertEquals(ShakeConfig.Config(true, 1.5f, 2000L), ShakeConfig.getConfig("OtherScene"))
    }

    @Test
    fun aHardShakeClicksOncePerDebounceWhileResumed() {
        SceneConfigStore.update("""{"SplashScene":{"isShakeToClick":true}}""")
        val sensorManager = RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java)
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowOf(sensorManager).addSensor(sensor)
        val controller = Robolectric.buildActivity(ShakeScreen::class.java).setup()
        val screen = controller.get()
        fun shake(g: Float) = shadowOf(sensorManager).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder(sensor, floatArrayOf(0f, 0f, g * SensorManager.GRAVITY_EARTH)).build())
        val clock = shadowOf(Looper.getMainLooper())

        // Moves the looper clock 3 seconds forward, which is more than the 2000 ms debounce,
        // before the first shake.
        clock.idleFor(Duration.ofSeconds(3))
        // The 1 g reading causes no shake, and the first 2 g reading does. The second 2 g reading
        // comes with no clock change, inside the 2000 ms debounce, so it is dropped.
        shake(1f)
        shake(2f)
        shake(2f)
        assertEquals(listOf(2000L to 1.2f), screen.shakes)
        // After 2 more seconds the debounce has passed, and the next hard shake counts again.
        clock.idleFor(Duration.ofSeconds(2))
        shake(2f)
        assertEquals(2, screen.shakes.size)

        // While resumed, exactly one listener is registered, and pausing removes it.
        assertEquals(1, shadowOf(sensorManager).listeners.size)
        controller.pause()
        assertTrue(shadowOf(sensorManager).listeners.isEmpty())
    }

    @Test
    fun shakeStaysOffUnlessTheConfigTurnsItOn() {
        val sensorManager = RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java)
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        Robolectric.buildActivity(ShakeScreen::class.java).setup()
        // Without isShakeToClick set to true in the config, no sensor listener is ever registered.
        assertTrue(shadowOf(sensorManager).listeners.isEmpty())
    }
}
