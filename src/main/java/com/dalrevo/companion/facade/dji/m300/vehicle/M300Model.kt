/*
 * Describes the DJI Matrice 300 RTK as an AircraftModel, with a fixed platform identity and
 * factory methods that build each subsystem from the settings and persisted aircraft state. Most
 * factories build a new M300 object on every call. `createAutopilot` instead keeps one instance,
 * and `createMissionExecutor` goes through it, so all of them share that autopilot. The Skyhub is
 * built from a discoverer that asks `M300ChannelToSkyhub` for its channel, plus a route folder on
 * disk. The payload link never reports a payload, and there is no horizontal obstacle detector.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle

import com.dalrevo.companion.facade.dji.m300.vehicle.mission.M300Mission
import com.dalrevo.companion.facade.dji.m300.vehicle.mission.M300MissionExecutor
import com.dalrevo.companion.facade.dji.m300.vehicle.subsystems.M300FlightController
import com.dalrevo.companion.facade.dji.m300.vehicle.subsystems.M300ObstacleAvoidance
import com.dalrevo.facade.settings.AppSettings
import com.dalrevo.facade.settings.Environment
import com.dalrevo.facade.vehicle.AircraftModel
import com.dalrevo.facade.vehicle.Autopilot
import com.dalrevo.facade.vehicle.BatterySet
import com.dalrevo.facade.vehicle.Health
import com.dalrevo.facade.vehicle.Lidar
import com.dalrevo.facade.vehicle.PayloadLink
import com.dalrevo.facade.vehicle.RtkLink
import com.dalrevo.facade.vehicle.SubsystemOwner
import com.dalrevo.facade.vehicle.batterySet
import com.dalrevo.facade.vehicle.route.AircraftMission
import com.dalrevo.facade.vehicle.route.MissionExecutor
import com.dalrevo.facade.vehicle.route.Payload
import com.dalrevo.facade.vehicle.skyhub.Skyhub
import com.dalrevo.facade.vehicle.subsystems.FlightController
import com.dalrevo.facade.vehicle.subsystems.ObstacleAvoidance
import com.dalrevo.persist_state.AircraftState
import com.dalrevo.companion.facade.dji.m300.M300ChannelToSkyhub
import com.dalrevo.skyhub.OnboardMessageChannel
import com.dalrevo.skyhub.SkyhubChannelDiscoverer
import com.dalrevo.vsm.telemetry.known.subsystems.HorizontalObstacleDetector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.koin.java.KoinJavaComponent
import ucs.vsm.sdk.model.VehiclePlatform
import java.io.File

class M300Model(
    private val appSettings: AppSettings,
    private val aircraftState: AircraftState
) : AircraftModel() {

    override val ucsPlatform = VehiclePlatform.DjiMatrice300RTK

    override val name = "DJI Matrice 300 RTK"

    override val telemetryUpdateFrequency = 10

    override val lostControlWhenSkyhubDisconnected = true

    override val state: AircraftState
        get() = aircraftState

    /**
     * Set only by `createAutopilot` on its first call and never replaced afterwards.
     */
    private lateinit var autopilot: Autopilot

    /**
     * Two batteries with indices 0 and 1; the lambdas are handed to `batterySet`, which builds
     * them under the given owner.
     */
    override fun createBatterySet(owner: SubsystemOwner) = batterySet(owner,
        { M300Battery(0) },
        { M300Battery(1) }
    )

    override fun createHealth(): Health = M300Health()

    /**
     * Resolves the environment on each call and ensures a "skyhub" subfolder of its route storage
     * dir exists; the result of `mkdirs` is ignored, so an existing folder is fine.
     */
    private fun getRouteStorageDir(): File {
        val environment by KoinJavaComponent.inject<Environment>(Environment::class.java)
        val dir = File(environment.routeStorageDir, "skyhub")
        dir.mkdirs()
        return dir
    }

    /**
     * Stateless singleton; every discovery delegates to `M300ChannelToSkyhub.discover()`.
     */
    private object M300SkyhubChannelDiscoverer : SkyhubChannelDiscoverer {
        override suspend fun discover(): OnboardMessageChannel {
            return M300ChannelToSkyhub.discover()
        }
    }

    override val skyhubChannelDiscoverer: SkyhubChannelDiscoverer
        get() = M300SkyhubChannelDiscoverer

    override fun createRtkLink(): RtkLink {
        return M300RtkLink(appSettings.ntripSettings)
    }

    override fun createAircraftMissionBuilder(): AircraftMission.Builder {
        return M300Mission.newBuilder()
    }

    override fun createFlightController(
        batteries: BatterySet,
        missionExecutor: MissionExecutor,
        autopilot: Autopilot
    ): FlightController {
        // Passes the mission builder factory as a function reference, so the controller can create
        // fresh builders when it needs them.
        return M300FlightController(
            batteries, missionExecutor, autopilot, appSettings,
            ucsPlatform, aircraftState, ::createAircraftMissionBuilder
        )
    }

    // The autopilot is created once and shared by later callers
    override fun createAutopilot(skyhub: Skyhub?): Autopilot {
        // The Skyhub argument of later calls is ignored: the first caller's skyhub, possibly null,
        // stays in the autopilot.
        if (!this::autopilot.isInitialized) {
            autopilot = M300Autopilot(skyhub)
        }
        return autopilot
    }

    override fun createMissionExecutor(skyhub: Skyhub?): MissionExecutor {
        // Goes through `createAutopilot` so the executor shares the cached autopilot instead of
        // getting its own.
        return M300MissionExecutor.create(createAutopilot(skyhub), aircraftState)
    }

    override fun createPayloadLink(): PayloadLink {
        return object : PayloadLink {
            /**
             * Holds null and is never updated here.
             */
            override val payload: StateFlow<Payload?> = MutableStateFlow(null)
        }
    }

    override fun createLidar(owner: SubsystemOwner): Lidar {
        // The Lidar is created through the owner's `register`, as is the obstacle avoidance below.
        return owner.register {
            Lidar()
        }
    }

    override fun createSkyhub(): Skyhub {
        // Each call builds a new Skyhub, and each build also creates the route folder if needed.
        return Skyhub(skyhubChannelDiscoverer, aircraftState, getRouteStorageDir())
    }

    override fun createObstacleAvoidance(owner: SubsystemOwner): ObstacleAvoidance {
        return owner.register {
            M300ObstacleAvoidance()
        }
    }

    /**
     * This model has no horizontal obstacle detector.
     */
    override fun createHorizontalObstacleDetector(owner: SubsystemOwner): HorizontalObstacleDetector? = null
}
