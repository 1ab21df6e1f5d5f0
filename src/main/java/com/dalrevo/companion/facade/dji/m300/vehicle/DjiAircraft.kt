/*
 * DjiAircraft adapts a DJI aircraft to the Aircraft facade, exposing its video, gimbal telemetry
 * and events. Initializers and init blocks run in declaration order: the scope is created first,
 * the experimental subsystem is registered next, then video, gimbal and events. Events are
 * produced inside aircraftScope, and onClose tears everything down and unregisters the persisted
 * state.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle

import com.selsadex.kotlin.logErrors
import com.dalrevo.companion.facade.dji.m300.flow
import com.dalrevo.companion.facade.dji.m300.video.M300Video
import com.dalrevo.companion.facade.dji.m300.vehicle.subsystems.MsdkSubsystem
import com.dalrevo.facade.settings.AppSettings
import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.AircraftModel
import com.dalrevo.facade.vehicle.utils.toPlusMinus180
import com.dalrevo.persist_state.AircraftState
import com.dalrevo.persist_state.StateManager
import com.dalrevo.vsm.telemetry.known.subsystems.Gimbal
import dji.common.gimbal.Attitude
import dji.keysdk.GimbalKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import org.koin.java.KoinJavaComponent
import ucs.vsm.sdk.commands.ExecutableCommand

class DjiAircraft(
    override val sn: String,
    model: AircraftModel,
    appSettings: AppSettings,
    applicationCommands: List<ExecutableCommand>,
    private val persistentState: AircraftState
) : Aircraft(model, appSettings.version, applicationCommands) {

    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the others; the scope lives
     * until onClose cancels it.
     */
    private val aircraftScope = CoroutineScope(
        Dispatchers.Default +
            SupervisorJob() +
            logErrors()
    )

    init {
        // runBlocking holds the constructing thread until the block finishes, so the subsystem
        // exists before any later initializer runs.
        runBlocking {
            if (appSettings.isExperimentalBuild) {
                subsystem {
                    MsdkSubsystem()
                }
            }
        }
    }

    override val video = M300Video.create()

    /**
     * Each angle collects its own flow from the same key, and a null attitude yields a null angle
     * rather than an error.
     */
    override val gimbal = subsystem {
        object : Gimbal() {

            private val gimbalKey = GimbalKey.create(GimbalKey.ATTITUDE_IN_DEGREES)

            // The key reports degrees; the telemetry values are in radians.
            override val roll = gimbalKey.flow<Attitude>()
                .map { it?.let { attitude -> Math.toRadians(attitude.roll.toDouble()) } }

            override val pitch = gimbalKey.flow<Attitude>()
                .map { it?.let { attitude -> Math.toRadians(attitude.pitch.toDouble()) } }

            /**
             * Yaw goes through toPlusMinus180 before conversion, so heading follows that
             * function's range rather than the raw key value.
             */
            override val heading = gimbalKey.flow<Attitude>()
                .map { it?.let { attitude -> Math.toRadians(toPlusMinus180(attitude.yaw.toDouble())) } }
        }
    }

    /**
     * Must stay below aircraftScope: initializers run in declaration order, so moving it above
     * would pass an uninitialized scope.
     */
    private val aircraftEvents = M300AircraftEvents(aircraftScope, executionState, executorEvent)

    override val events = aircraftEvents.events

    companion object {
        /**
         * Forwards to the constructor unchanged; only the order of the settings argument differs.
         */
        fun create(
            sn: String,
            model: AircraftModel,
            applicationCommands: List<ExecutableCommand>,
            settings: AppSettings,
            aircraftState: AircraftState,
        ): DjiAircraft {
            return DjiAircraft(
                sn,
                model,
                settings,
                applicationCommands,
                aircraftState
            )
        }
    }

    override fun onClose() {
        // The base class closes first, then the scope is cancelled, which stops the event
        // coroutines before video is closed.
        super.onClose()

        aircraftScope.cancel()

        video.close()

        // StateManager is looked up lazily through Koin, only when the aircraft closes.
        val stateManager by KoinJavaComponent.inject<StateManager>(StateManager::class.java)
        stateManager.unregisterDevice(persistentState)
    }
}
