/*
 * Carries the arguments of a mission upload: a name, altitudes, failsafe actions, flight
 * estimates, a native mission payload and the MissionAction subcommands it composes.
 */
package ucs.vsm.sdk.commands

import com.dalrevo.vsm.telemetry.NumericSemantic
import kotlinx.serialization.Serializable

/**
 * Only name, altitudeOrigin and subcommands lack defaults; the failsafe actions default to
 * ReturnHome, Wait and Continue, and nativeMission to an empty array.
 */
@Serializable
class UploadArgs(
    val name: String,
    @Name("altitude_origin")
    val altitudeOrigin: Float,
    @Name("safe_altitude")
    val safeAltitude: Float? = null,
    @Name("takeoff_altitude")
    @Semantic(NumericSemantic.AltitudeRaw)
    val takeoffAltitude: Float? = null,
    @Name("low_battery_action")
    val lowBatteryAction: FailsafeAction = FailsafeAction.ReturnHome,
    @Name("gps_loss_action")
    val gpsLossAction: FailsafeAction = FailsafeAction.Wait,
    @Name("rc_loss_action")
    val rcLossAction: FailsafeAction = FailsafeAction.Continue,
    @Name("native_mission")
    val nativeMission: ByteArray = byteArrayOf(),
    @Name("estimated_flight_distance")
    val estimatedFlightDistance: Float? = null,
    @Name("estimated_flight_time")
    val estimatedFlightTime: Float? = null,
    override val subcommands: List<MissionAction>
) : CompositeCommandArgs<MissionAction>
