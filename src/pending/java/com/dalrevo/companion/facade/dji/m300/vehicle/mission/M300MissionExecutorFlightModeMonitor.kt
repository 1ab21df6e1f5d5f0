/*
 * Watches the flight controller's flight mode and pauses the mission executor when the mode
 * becomes BREAK_OFF. It takes the key manager from the Koin-provided SDK manager and builds a flow
 * from a current-value getter, add and remove listener lambdas and a value mapper. Repeated values
 * are dropped. On BREAK_OFF it stores GPS_MISSION in the shared previousFlightMode reference
 * before it calls pause, so other code holding that reference sees the mode to return to.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.mission

import com.selsadex.kotlin.callbackFlow
import dji.common.flightcontroller.FlightMode
import dji.keysdk.DJIKey
import dji.keysdk.FlightControllerKey
import dji.keysdk.KeyManager
import dji.sdk.sdkmanager.DJISDKManager
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.distinctUntilChanged
import org.koin.java.KoinJavaComponent

private class M300MissionExecutorFlightModeMonitor(
    private val previousFlightMode: Ref.ObjectRef<FlightMode>,
    private val executor: M300MissionExecutor
) {
    suspend fun run() {
        val key: DJIKey = FlightControllerKey.create(FlightControllerKey.FLIGHT_MODE)
        // The !! throws NullPointerException if the SDK manager has no key manager.
        val keyManager: KeyManager =
            KoinJavaComponent.inject<DJISDKManager>(DJISDKManager::class.java).value.keyManager!!
        // Flight mode updates delivered through key manager listeners
        callbackFlow(
            { keyManager.getValue(key) as? FlightMode },
            { listener -> keyManager.addListener(key, listener) },
            { listener -> keyManager.removeListener(listener) },
            { value -> value as? FlightMode }
        )
            .distinctUntilChanged()
            .collect {
                // Values that are not a FlightMode become null through the as? casts and never
                // match here; because of distinctUntilChanged, BREAK_OFF reported twice in a row
                // pauses only once.
                if (it == FlightMode.BREAK_OFF) {
                    previousFlightMode.element = FlightMode.GPS_MISSION
                    executor.pause()
                    // This return ends only the current lambda call; later mode changes are still
                    // collected.
                    return@collect
                }
            }
    }
}
