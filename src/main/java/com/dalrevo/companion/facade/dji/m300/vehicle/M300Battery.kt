/*
 * Exposes one aircraft battery, chosen by index, as flows of current, charge level, temperature,
 * voltage and discharge count, all read through the DJI key manager. Each reading is combined with
 * a connection flag that is polled every two seconds. A value passes through only while that flag
 * is true and becomes null otherwise. The shared flows run in one supervisor scope from
 * construction until close cancels it.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle

import com.selsadex.kotlin.callbackFlow
import com.dalrevo.companion.facade.dji.m300.getValue
import com.dalrevo.facade.vehicle.subsystems.Battery
import dji.keysdk.BatteryKey
import dji.keysdk.DJIKey
import dji.keysdk.callback.KeyListener
import dji.sdk.sdkmanager.DJISDKManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent
import org.slf4j.LoggerFactory
import kotlin.time.Duration.Companion.seconds

class M300Battery(index: Int) : Battery(), AutoCloseable {
    private val sharingScope = CoroutineScope(SupervisorJob())

    /**
     * Starts as null, so every combined reading stays null until the first poll finishes.
     */
    private val _isConnected = MutableStateFlow<Boolean?>(null)
    override val isConnected: StateFlow<Boolean?> = _isConnected.asStateFlow()

    override val current: SharedFlow<Float?>

    override val remainingPowerLevel: SharedFlow<Float?>

    override val temperature: Flow<Float?>

    override val voltage: SharedFlow<Float?>

    override val cycleCount: Flow<Int?>

    init {
        val currentKey = BatteryKey.create(BatteryKey.CURRENT, index)
        // The raw reading is divided by 1000, so 2500 becomes 2.5. It is shared eagerly without
        // replay, so a late subscriber waits for the next emission.
        current = combine(
            isConnected,
            currentKey.valueFlow<Int>()
        ) { flag, value -> if (value != null && flag == true) value else null }
            .map { value -> value?.let { it.toFloat() / 1000 } }
            .shareIn(sharingScope, SharingStarted.Eagerly)

        val remainingPowerLevelKey =
            BatteryKey.create(BatteryKey.CHARGE_REMAINING_IN_PERCENT, index)
        // The percentage is divided by 100, so 85 becomes 0.85. With replay = 1, a new subscriber
        // gets the last level at once.
        remainingPowerLevel = combine(
            isConnected,
            remainingPowerLevelKey.valueFlow<Int>()
        ) { flag, value -> if (value != null && flag == true) value else null }
            .map { value -> value?.let { it.toFloat() / 100 } }
            .shareIn(sharingScope, SharingStarted.Eagerly, replay = 1)

        val temperatureKey = BatteryKey.create(BatteryKey.TEMPERATURE, index)
        // The SDK float is passed on unchanged. This flow is not shared, so each collector
        // registers its own key listener.
        temperature = combine(
            isConnected,
            temperatureKey.valueFlow<Float>()
        ) { flag, value -> if (value != null && flag == true) value else null }

        val voltageKey = BatteryKey.create(BatteryKey.VOLTAGE, index)
        voltage = combine(
            isConnected,
            voltageKey.valueFlow<Int>()
        ) { flag, value -> if (value != null && flag == true) value else null }
            .map { value -> value?.let { it.toFloat() / 1000 } }
            .shareIn(sharingScope, SharingStarted.Eagerly)

        val cycleCountKey = BatteryKey.create(BatteryKey.NUMBER_OF_DISCHARGES, index)
        cycleCount = combine(
            isConnected,
            cycleCountKey.valueFlow<Int>()
        ) { flag, value -> if (value != null && flag == true) value else null }
            .shareIn(sharingScope, SharingStarted.Eagerly, replay = 1)

        // Polls instead of listening. The loop ends when close cancels the scope.
        sharingScope.launch {
            while (isActive) {
                // The battery counts as connected while it reports a positive charge level.
                @Suppress("DEPRECATION")
                val key = BatteryKey.create(BatteryKey.CHARGE_REMAINING_IN_PERCENT, index)
                val level: Int? = key.getValue()
                // A level of 0, or a value that cannot be read, counts as disconnected.
                _isConnected.emit(level != null && level > 0)
                delay(2.seconds)
            }
        }
    }

    /**
     * Observes the key value through the SDK key manager, starting with its current value.
     * Values of another type than [T] are logged and passed on as null.
     */
    private inline fun <reified T : Any> DJIKey.valueFlow(): Flow<T?> {
        val key = this
        val sdkManager: DJISDKManager by KoinJavaComponent.inject(DJISDKManager::class.java)
        // The !! throws if the SDK has no key manager at this point.
        val km = sdkManager.keyManager!!
        // The first lambda supplies the starting value. The next two attach and detach the
        // listener for each collection.
        return callbackFlow(
            { castValue<T>(key, km.getValue(key)) },
            { listener -> km.addListener(key, listener) },
            { listener -> km.removeListener(listener) }
        ) {
            KeyListener { _, newValue -> onValueChanged(castValue<T>(key, newValue)) }
        }
    }

    private inline fun <reified T : Any> castValue(key: DJIKey, value: Any?): T? {
        if (value == null) return null
        // The reified T lets this type check run at runtime. For example, a Float that arrives
        // where Int is expected is logged and turned into null.
        if (value is T) return value
        LoggerFactory.getLogger("DjiKeyManager")
            .error("'$key' value cast failed. Expected ${T::class.java} byt got ${value.javaClass}.")
        return null
    }

    override fun close() {
        // Stops the polling loop and every shared flow, so none of them emits after this.
        sharingScope.cancel()
    }
}
