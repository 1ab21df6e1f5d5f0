/*
 * Translates a mission into a Skyhub upload command in one of two ways: step by step through a
 * fluent builder, or in one pass from a companion Route. Builder setters store header values.
 * Action methods and the nested sub-builders append UploadSubcommand entries to one shared list,
 * in the order the calls finish. build() and buildSkyhubMission both fill a SkyhubCommands.Upload
 * with header fields, failsafe ordinals and that ordered list, then wrap it in a SkyhubMission.
 * Each SkyhubMission also carries a flag from containsHopAction, which checks consecutive Move
 * entries for a vertical hop.
 */
package com.dalrevo.facade.vehicle.skyhub

import com.dalrevo.companion.route.Route
import com.dalrevo.facade.route.Failsafe
import com.dalrevo.facade.route.Location
import com.dalrevo.facade.route.MissionAction
import com.dalrevo.facade.route.PayloadConfiguration
import com.dalrevo.facade.route.Speed
import com.dalrevo.facade.route.TurnType as RouteTurnType
import com.dalrevo.facade.spatial.ReferenceSystem
import com.dalrevo.facade.vehicle.route.AircraftMission
import com.dalrevo.facade.vehicle.route.Payload
import com.dalrevo.skyhub.messaging.SkyhubCameraTriggerState
import com.dalrevo.skyhub.messaging.TurnType
import com.dalrevo.skyhub.messaging.proto.SkyhubCommands
import com.dalrevo.skyhub.messaging.proto.UploadSubcommand
import java.util.UUID
import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

/**
 * Holds header values and an ordered subcommand list for one mission; the list is never cleared,
 * so everything appended before build() ends up in the upload, in call order.
 */
class SkyhubMissionBuilder : AircraftMission.Builder {

    /**
     * The default id is the number of seconds since the start of the current UTC year, so two
     * builders created in the same second get the same id unless id() is called.
     */
    private var id: Int = generateRouteId()
    private var name: String? = ""
    private var guid: UUID? = UUID.randomUUID()
    private var ucsId: Int = 0
    private var payload: Payload? = null

    private var altitudeOrigin: Double? = null
    private var safeAltitude: Double? = null
    private var takeoffAltitude: Double? = null
    private var failsafe: Failsafe? = null
    private var initialSpeed = 0.0
    private var takeoffPointAltitudeCorrection: Double? = null
    private var estimatedFlightTime = 0.0
    private var estimatedFlightDistance = 0.0
    private var relativeTo: ReferenceSystem = ReferenceSystem.WGS84
    private var actionsMap: Map<Int, Int> = emptyMap()

    /**
     * Flight order of the mission; the nested builder classes append to this list directly when
     * their own build() runs.
     */
    private val subcommands = mutableListOf<UploadSubcommand>()

    override fun id(id: Int): AircraftMission.Builder {
        this.id = id
        return this
    }

    override fun name(name: String): AircraftMission.Builder {
        this.name = name
        return this
    }

    override fun guid(guid: UUID): AircraftMission.Builder {
        this.guid = guid
        return this
    }

    override fun ucsId(ucsId: Int): AircraftMission.Builder {
        this.ucsId = ucsId
        return this
    }

    override fun payload(payload: Payload?): AircraftMission.Builder {
        this.payload = payload
        return this
    }

    override fun payloadConfiguration(payloadConfiguration: PayloadConfiguration?): AircraftMission.Builder {
        return this
    }

    override fun failsafe(failsafe: Failsafe): AircraftMission.Builder {
        this.failsafe = failsafe
        return this
    }

    override fun initialSpeed(initialSpeed: Double): AircraftMission.Builder {
        this.initialSpeed = initialSpeed
        return this
    }

    override fun takeoffAltitude(takeoffAltitude: Double?): AircraftMission.Builder {
        this.takeoffAltitude = takeoffAltitude
        return this
    }

    override fun takeoffPointAltitudeCorrection(takeoffAltitudePointCorrection: Double?): AircraftMission.Builder {
        this.takeoffPointAltitudeCorrection = takeoffAltitudePointCorrection
        return this
    }

    override fun safeAltitude(safeAltitude: Double?): AircraftMission.Builder {
        this.safeAltitude = safeAltitude
        return this
    }

    override fun estimatedFlightDistance(estimatedFlightDistance: Double): AircraftMission.Builder {
        this.estimatedFlightDistance = estimatedFlightDistance
        return this
    }

    override fun estimatedFlightTime(estimatedFlightTime: Double): AircraftMission.Builder {
        this.estimatedFlightTime = estimatedFlightTime
        return this
    }

    override fun relativeTo(relativeTo: ReferenceSystem): AircraftMission.Builder {
        this.relativeTo = relativeTo
        return this
    }

    override fun altitudeOrigin(altitudeOrigin: Double): AircraftMission.Builder {
        this.altitudeOrigin = altitudeOrigin
        return this
    }

    override fun actionsMap(actionsMap: Map<Int, Int>): AircraftMission.Builder {
        this.actionsMap = actionsMap
        return this
    }

    /**
     * Returns a fresh move builder; nothing is appended until its build() is called, so an
     * abandoned move builder adds no waypoint.
     */
    override fun move(): AircraftMission.Builder.MoveBuilder {
        return MoveBuilderImpl(this)
    }

    override fun setPoi(location: Location): AircraftMission.Builder {
        return this
    }

    override fun resetPoi(): AircraftMission.Builder {
        return this
    }

    /**
     * The Float heading is widened to Double for the wire field.
     */
    override fun setHeading(heading: Float): AircraftMission.Builder {
        subcommands.add(
            UploadSubcommand.SetHeading().apply {
                this.heading.value = heading.toDouble()
            }
        )

        return this
    }

    override fun wait(time: Float): AircraftMission.Builder {
        subcommands.add(
            UploadSubcommand.Wait().apply {
                this.waitTime.value = time.toDouble()
            }
        )

        return this
    }

    override fun takeoff(): AircraftMission.Builder {
        return this
    }

    /**
     * The speed argument is stored unchanged as the descent rate.
     */
    override fun land(speed: Float): AircraftMission.Builder {
        subcommands.add(
            UploadSubcommand.Land().apply {
                this.descentRate.value = speed
            }
        )

        return this
    }

    override fun startLidarRecord(): AircraftMission.Builder {
        return this
    }

    override fun drop(): AircraftMission.Builder {
        subcommands.add(UploadSubcommand.Drop())

        return this
    }

    override fun stopLidarRecord(): AircraftMission.Builder {
        return this
    }

    /**
     * Each of these sub-builders appends exactly one subcommand when its build() is called and
     * then returns this builder for further chaining.
     */
    override fun payloadControlBuilder(): AircraftMission.Builder.PayloadControlBuilder {
        return PayloadControlBuilderImpl(this)
    }

    override fun cameraTriggerStateBuilder(): AircraftMission.Builder.CameraTriggerStateBuilder {
        return CameraTriggerStateBuilderImpl(this)
    }

    override fun cameraTriggerByTimeBuilder(): AircraftMission.Builder.CameraTriggerByTimeBuilder {
        return CameraTriggerByTimeBuilderImpl(this)
    }

    override fun cameraTriggerByDistanceBuilder(): AircraftMission.Builder.CameraTriggerByDistanceBuilder {
        return CameraTriggerByDistanceBuilderImpl(this)
    }

    /**
     * Throws instead of returning a builder, so any mission that requests lidar calibration aborts
     * here.
     */
    override fun lidarCalibrationBuilder(): AircraftMission.Builder.LidarCalibrationBuilder {
        throw UnsupportedOperationException("Skyhub doesn't support LidarCalibration.")
    }

    /**
     * failsafe() must have been called first, because the !! dereferences throw
     * NullPointerException otherwise. The cast to T is unchecked, so a caller expecting a type
     * other than SkyhubMission fails with ClassCastException where it uses the result.
     */
    override fun <T : AircraftMission> build(): T {
        val upload = SkyhubCommands.Upload().apply {
            this.name.value = this@SkyhubMissionBuilder.name
            this.routeId.value = this@SkyhubMissionBuilder.id
            this.altitudeOrigin.value = this@SkyhubMissionBuilder.altitudeOrigin
            this.safeAltitude.value = this@SkyhubMissionBuilder.safeAltitude
            this.takeoffAltitude.value = this@SkyhubMissionBuilder.takeoffAltitude
            // Enum ordinals are sent, so the declaration order of the failsafe action enums fixes
            // the values on the wire.
            this.gpsLossAction.value = failsafe!!.gpsLossAction.ordinal
            this.rcLossAction.value = failsafe!!.rcLossAction.ordinal
            this.lowBatteryAction.value = failsafe!!.lowBatteryAction.ordinal
            // Inside apply the bare name refers to the Upload's own list, so the builder's list
            // has to be qualified to be copied in.
            subcommands.addAll(this@SkyhubMissionBuilder.subcommands)
        }

        // Hop detection runs on the builder's list, which has the same Move order as the upload.
        val containsHopAction = containsHopAction(this@SkyhubMissionBuilder.subcommands)
        @Suppress("UNCHECKED_CAST")
        return SkyhubMission(upload, containsHopAction) as T
    }

    /**
     * Whichever state method is called last wins; if none is called, the subcommand is appended
     * with a null state.
     */
    private class CameraTriggerStateBuilderImpl(
        private val builder: SkyhubMissionBuilder
    ) : AircraftMission.Builder.CameraTriggerStateBuilder {

        private var state: SkyhubCameraTriggerState? = null

        override fun on(): AircraftMission.Builder.CameraTriggerStateBuilder {
            state = SkyhubCameraTriggerState.On
            return this
        }

        override fun off(): AircraftMission.Builder.CameraTriggerStateBuilder {
            state = SkyhubCameraTriggerState.Off
            return this
        }

        override fun singlePhoto(): AircraftMission.Builder.CameraTriggerStateBuilder {
            state = SkyhubCameraTriggerState.SinglePhoto
            return this
        }

        override fun serialPhoto(): AircraftMission.Builder.CameraTriggerStateBuilder {
            state = SkyhubCameraTriggerState.SerialPhoto
            return this
        }

        /**
         * Appends one CameraTrigger entry carrying the chosen state.
         */
        override fun build(): AircraftMission.Builder {
            builder.subcommands.add(
                UploadSubcommand.CameraTrigger().apply {
                    this.state.value = this@CameraTriggerStateBuilderImpl.state
                }
            )

            return builder
        }
    }

    /**
     * Records one turn type and writes it back into the owning move builder; bankTurn maps to the
     * adaptive variant of the Skyhub enum.
     */
    class TurnTypeBuilderImpl(
        private val moveBuilder: MoveBuilderImpl
    ) : AircraftMission.Builder.TurnTypeBuilder {

        private var turnType: TurnType? = null

        override fun stopAndTurn(): AircraftMission.Builder.TurnTypeBuilder {
            turnType = TurnType.StopAndTurn
            return this
        }

        override fun straight(): AircraftMission.Builder.TurnTypeBuilder {
            turnType = TurnType.Straight
            return this
        }

        override fun spline(): AircraftMission.Builder.TurnTypeBuilder {
            turnType = TurnType.Spline
            return this
        }

        override fun bankTurn(): AircraftMission.Builder.TurnTypeBuilder {
            turnType = TurnType.AdaptiveBankTurn
            return this
        }

        override fun build(): AircraftMission.Builder.MoveBuilder {
            // requireNotNull throws IllegalArgumentException if no turn-type method was called
            // before build().
            moveBuilder.turnType = requireNotNull(turnType)
            return moveBuilder
        }
    }

    /**
     * Only the axes that were given are written; any axis left null keeps whatever default the
     * PayloadControl subcommand has.
     */
    class PayloadControlBuilderImpl(
        private val builder: SkyhubMissionBuilder
    ) : AircraftMission.Builder.PayloadControlBuilder {

        private var tilt: Float? = null
        private var roll: Float? = null
        private var yaw: Float? = null
        private var zoomLevel: Float? = null

        override fun tilt(tilt: Float): AircraftMission.Builder.PayloadControlBuilder {
            this.tilt = tilt
            return this
        }

        override fun roll(roll: Float): AircraftMission.Builder.PayloadControlBuilder {
            this.roll = roll
            return this
        }

        override fun yaw(yaw: Float): AircraftMission.Builder.PayloadControlBuilder {
            this.yaw = yaw
            return this
        }

        override fun zoomLevel(zoomLevel: Float): AircraftMission.Builder.PayloadControlBuilder {
            this.zoomLevel = zoomLevel
            return this
        }

        override fun build(): AircraftMission.Builder {
            builder.subcommands.add(
                UploadSubcommand.PayloadControl().apply {
                    // The qualified receiver separates this builder's nullable field from the
                    // subcommand's field of the same name.
                    this@PayloadControlBuilderImpl.tilt?.let {
                        this.tilt.value = it
                    }
                    this@PayloadControlBuilderImpl.roll?.let {
                        this.roll.value = it
                    }
                    this@PayloadControlBuilderImpl.yaw?.let {
                        this.yaw.value = it
                    }
                    this@PayloadControlBuilderImpl.zoomLevel?.let {
                        this.zoomLevel.value = it
                    }
                }
            )

            return builder
        }
    }

    /**
     * Unset values stay 0 and are still sent. The time value is written to the periodSeconds
     * field.
     */
    class CameraTriggerByTimeBuilderImpl(
        private val builder: SkyhubMissionBuilder
    ) : AircraftMission.Builder.CameraTriggerByTimeBuilder {

        private var time: Float = 0f
        private var delay: Float = 0f
        private var count: Int = 0

        override fun time(time: Float): AircraftMission.Builder.CameraTriggerByTimeBuilder {
            this.time = time
            return this
        }

        override fun delay(delay: Float): AircraftMission.Builder.CameraTriggerByTimeBuilder {
            this.delay = delay
            return this
        }

        override fun count(count: Int): AircraftMission.Builder.CameraTriggerByTimeBuilder {
            this.count = count
            return this
        }

        override fun build(): AircraftMission.Builder {
            builder.subcommands.add(
                UploadSubcommand.CameraTriggerByTime().apply {
                    this.periodSeconds.value = this@CameraTriggerByTimeBuilderImpl.time
                    this.delay.value = this@CameraTriggerByTimeBuilderImpl.delay
                    this.count.value = this@CameraTriggerByTimeBuilderImpl.count
                }
            )

            return builder
        }
    }

    /**
     * Works like the time-based builder, with distance in place of the period; unset values are
     * sent as 0.
     */
    class CameraTriggerByDistanceBuilderImpl(
        private val builder: SkyhubMissionBuilder
    ) : AircraftMission.Builder.CameraTriggerByDistanceBuilder {

        private var distance: Float = 0f
        private var delay: Float = 0f
        private var count: Int = 0

        override fun distance(distance: Float): AircraftMission.Builder.CameraTriggerByDistanceBuilder {
            this.distance = distance
            return this
        }

        override fun delay(delay: Float): AircraftMission.Builder.CameraTriggerByDistanceBuilder {
            this.delay = delay
            return this
        }

        override fun count(count: Int): AircraftMission.Builder.CameraTriggerByDistanceBuilder {
            this.count = count
            return this
        }

        override fun build(): AircraftMission.Builder {
            builder.subcommands.add(
                UploadSubcommand.CameraTriggerByDistance().apply {
                    this.distance.value = this@CameraTriggerByDistanceBuilderImpl.distance
                    this.delay.value = this@CameraTriggerByDistanceBuilderImpl.delay
                    this.count.value = this@CameraTriggerByDistanceBuilderImpl.count
                }
            )

            return builder
        }
    }

    /**
     * Collects one waypoint. Its build() always appends two entries, a SpeedChange and then a
     * Move, so each waypoint takes two slots in the subcommand list.
     */
    class MoveBuilderImpl(
        private val builder: SkyhubMissionBuilder
    ) : AircraftMission.Builder.MoveBuilder {

        private var location: Location? = null
        private var groundElevation: Double? = null
        private var speed: Speed? = null
        private var cornerRadius: Double? = null
        private var followTerrain: Boolean = false
        /**
         * Internal so that TurnTypeBuilderImpl can set it; it stays null if turnType() is never
         * used.
         */
        internal var turnType: TurnType? = null

        override fun to(location: Location): AircraftMission.Builder.MoveBuilder {
            this.location = location
            return this
        }

        override fun groundElevation(groundElevation: Double): AircraftMission.Builder.MoveBuilder {
            this.groundElevation = groundElevation
            return this
        }

        override fun speed(speed: Speed): AircraftMission.Builder.MoveBuilder {
            this.speed = speed
            return this
        }

        override fun turnType(): AircraftMission.Builder.TurnTypeBuilder {
            return TurnTypeBuilderImpl(this)
        }

        override fun cornerRadius(radius: Double?): AircraftMission.Builder.MoveBuilder {
            this.cornerRadius = radius
            return this
        }

        override fun withFollowTerrain(): AircraftMission.Builder.MoveBuilder {
            this.followTerrain = true
            return this
        }

        override fun build(): AircraftMission.Builder {
            // Without speed(), the SpeedChange is still appended, with both fields null.
            val speedChange = UploadSubcommand.SpeedChange().apply {
                this.groundSpeed.value = speed?.groundSpeed
                this.verticalSpeed.value = speed?.verticalSpeed
            }

            val move = UploadSubcommand.Move().apply {
                this.latitude.value = location?.lat
                this.longitude.value = location?.lon
                // The altitude comes from the location in meters, treated as AMSL by the field
                // name; a null location leaves latitude, longitude and altitude null.
                this.altitudeAmsl.value = location?.alt?.meters
                this.groundElevation.value = this@MoveBuilderImpl.groundElevation
                this.turnType.value = this@MoveBuilderImpl.turnType
                this.followTerrain.value = this@MoveBuilderImpl.followTerrain
            }

            // SpeedChange goes before Move, which matches the order buildSkyhubMission uses for
            // route moves.
            builder.subcommands.add(speedChange)
            builder.subcommands.add(move)

            return builder
        }
    }

    // Route id is the number of seconds elapsed since the start of the current UTC year.
    private fun generateRouteId(): Int {
        // Example: at 00:00:10 UTC on 2 January, ldtStart is 00:00:00 on 1 January, so the result
        // is 86410. A full leap year peaks near 31,622,400, which fits in an Int.
        val now = Clock.System.now()
        val nowLdt = now.toLocalDateTime(timeZone = TimeZone.UTC)
        val ldtStart = LocalDateTime(nowLdt.year, 1, 1, 0, 0, 0, 0)

        return (nowLdt.toInstant(TimeZone.UTC) - ldtStart.toInstant(TimeZone.UTC)).inWholeSeconds.toInt()
    }
}

/**
 * Maps a Route in one pass, using the caller's routeId and altitudeOrigin. Header values and
 * failsafe ordinals come from the route. Point-of-interest and lidar actions are skipped. A
 * Takeoff action throws, so no mission is produced.
 */
fun buildSkyhubMission(route: Route, altitudeOrigin: Double, routeId: Int): SkyhubMission {
    val upload = SkyhubCommands.Upload()
    // run makes the Upload the receiver, so bare names such as subcommands refer to its fields.
    upload.run {
        name.value = route.name
        this.routeId.value = routeId
        this.altitudeOrigin.value = altitudeOrigin
        safeAltitude.value = route.safeAltitude
        takeoffAltitude.value = route.takeoffAltitude
        gpsLossAction.value = route.failsafe.gpsLossAction.ordinal
        rcLossAction.value = route.failsafe.rcLossAction.ordinal
        lowBatteryAction.value = route.failsafe.lowBatteryAction.ordinal

        // The when is used as a statement over a sealed hierarchy; each handled action appends in
        // route order.
        route.missionActions.forEach {
            when (it) {
                is MissionAction.Land -> {
                    subcommands.add(it.toSkyhubCommand())
                }

                is MissionAction.Move -> {
                    // The speed entry goes first so that it applies before the aircraft flies to
                    // that waypoint.
                    subcommands.add(it.speed.toSkyhubCommand())
                    subcommands.add(it.toSkyhubCommand())
                }

                is MissionAction.SetHeading -> {
                    subcommands.add(it.toSkyhubCommand())
                }

                is MissionAction.Wait -> {
                    subcommands.add(it.toSkyhubCommand())
                }

                is MissionAction.CameraTrigger -> {
                    subcommands.add(it.toSkyhubCommand())
                }

                is MissionAction.CameraTriggerByDistance -> {
                    subcommands.add(it.toSkyhubCommand())
                }

                is MissionAction.CameraTriggerByTime -> {
                    subcommands.add(it.toSkyhubCommand())
                }

                is MissionAction.PayloadControl -> {
                    subcommands.add(it.toSkyhubCommand())
                }

                is MissionAction.Drop -> {
                    subcommands.add(it.toSkyhubCommand())
                }

                is MissionAction.LidarCalibration,
                MissionAction.Poi.ResetPoi,
                is MissionAction.Poi.SetPoi,
                is MissionAction.LidarControl -> {
                    // Would be ignored
                }

                is MissionAction.Takeoff -> throw UnsupportedOperationException(
                    "Takeoff segment is unsupported in the mission. Replace it to waypoint."
                )
            }
        }
    }

    // The filter narrows the Upload's list to UploadSubcommand elements before the hop scan.
    val containsHopAction = containsHopAction(upload.subcommands
        .filterIsInstance<UploadSubcommand>())

    return SkyhubMission(upload, containsHopAction)
}

/**
 * Copies both speeds as they are; Move and Land handling use these shared converters.
 */
private fun Speed.toSkyhubCommand() = UploadSubcommand.SpeedChange().also {
    it.groundSpeed.value = groundSpeed
    it.verticalSpeed.value = verticalSpeed
}

/**
 * The wait time is widened to Double, as in the builder's wait().
 */
private fun MissionAction.Wait.toSkyhubCommand() = UploadSubcommand.Wait().also {
    it.waitTime.value = time.toDouble()
}

private fun MissionAction.SetHeading.toSkyhubCommand() = UploadSubcommand.SetHeading().also {
    it.heading.value = heading.toDouble()
}

/**
 * Unlike the builder path, location and turn type come from the action without null handling, and
 * the turn type is mapped from the route enum to the Skyhub enum.
 */
private fun MissionAction.Move.toSkyhubCommand() = UploadSubcommand.Move().also {
    it.latitude.value = location.lat
    it.longitude.value = location.lon
    it.altitudeAmsl.value = location.alt.meters
    it.groundElevation.value = groundElevation
    it.turnType.value = turnType.toSkyhubTurnType()
    it.followTerrain.value = followTerrain
}

/**
 * The route's trigger state is mapped one to one onto the Skyhub state.
 */
private fun MissionAction.CameraTrigger.toSkyhubCommand() = UploadSubcommand.CameraTrigger().also {
    it.state.value = cameraTriggerState.toSkyhubCameraTriggerState()
}

private fun MissionAction.CameraTriggerByDistance.toSkyhubCommand() =
    UploadSubcommand.CameraTriggerByDistance().also {
        it.distance.value = distance
        it.delay.value = delay
        it.count.value = count
    }

/**
 * The route's time value is written to periodSeconds, the same as in the builder.
 */
private fun MissionAction.CameraTriggerByTime.toSkyhubCommand() =
    UploadSubcommand.CameraTriggerByTime().also {
        it.periodSeconds.value = time
        it.delay.value = delay
        it.count.value = count
    }

/**
 * All four values are assigned directly, whereas the builder only writes the ones that are not
 * null.
 */
private fun MissionAction.PayloadControl.toSkyhubCommand() =
    UploadSubcommand.PayloadControl().also {
        it.tilt.value = tilt
        it.roll.value = roll
        it.yaw.value = yaw
        it.zoomLevel.value = zoomLevel
    }

private fun MissionAction.Drop.toSkyhubCommand() =
    UploadSubcommand.Drop()

/**
 * The exhaustive when means that adding an entry to the route enum breaks compilation until it is
 * mapped here; BankTurn maps to AdaptiveBankTurn.
 */
private fun RouteTurnType.toSkyhubTurnType(): com.dalrevo.skyhub.messaging.TurnType {
    return when (this) {
        RouteTurnType.StopAndTurn -> com.dalrevo.skyhub.messaging.TurnType.StopAndTurn
        RouteTurnType.Straight -> com.dalrevo.skyhub.messaging.TurnType.Straight
        RouteTurnType.Spline -> com.dalrevo.skyhub.messaging.TurnType.Spline
        RouteTurnType.BankTurn -> com.dalrevo.skyhub.messaging.TurnType.AdaptiveBankTurn
    }
}

/**
 * One-to-one mapping between the two trigger-state enums; it is also exhaustive.
 */
private fun MissionAction.CameraTrigger.State.toSkyhubCameraTriggerState(): SkyhubCameraTriggerState {
    return when (this) {
        MissionAction.CameraTrigger.State.On -> SkyhubCameraTriggerState.On
        MissionAction.CameraTrigger.State.Off -> SkyhubCameraTriggerState.Off
        MissionAction.CameraTrigger.State.SinglePhoto -> SkyhubCameraTriggerState.SinglePhoto
        MissionAction.CameraTrigger.State.SerialPhoto -> SkyhubCameraTriggerState.SerialPhoto
    }
}

/**
 * The action's speed becomes the descent rate with no unit change.
 */
private fun MissionAction.Land.toSkyhubCommand() = UploadSubcommand.Land().also {
    it.descentRate.value = speed
}

/**
 * Only Move entries are examined, so SpeedChange, Wait or other entries between moves do not break
 * a triple. windowed(3) yields consecutive triples, so fewer than three moves returns false.
 * Example: moves at (10, 20, 100), (10, 20, 150) and (10, 20, 100) give true. The middle altitude
 * is never compared, so three identical moves also count as a hop.
 */
fun containsHopAction(subcommands: List<UploadSubcommand>): Boolean {
    subcommands.filterIsInstance<UploadSubcommand.Move>().windowed(3).forEach {
        val (a, b, c) = it

        val sameLat = a.latitude.value == b.latitude.value &&
                b.latitude.value == c.latitude.value
        val sameLon = a.longitude.value == b.longitude.value &&
                b.longitude.value == c.longitude.value
        // Only the outer points must share an altitude; the middle one is the hop
        val sameAlt = a.altitudeAmsl.value == c.altitudeAmsl.value

        // The scan returns at the first matching triple; later triples are not examined.
        if (sameLat && sameLon && sameAlt) {
            return true
        }
    }
    return false
}
