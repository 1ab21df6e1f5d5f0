/*
 * Collects a flight route as an ordered list of mission steps through chained calls and small
 * sub-builders, then turns that list into a DJI Waypoint V2 mission plus a separate list of
 * waypoint actions. Each sub-builder holds its own fields and appends one step to the parent's
 * list when its build is called. In build, lidar calibration steps are first expanded into extra
 * phantom waypoints and heading changes. The result is walked once: each Move becomes a waypoint,
 * and every other step becomes an action for DjiWaypointV2ActionBuilder, which binds actions to
 * waypoint indexes and chains them by action id. Failsafe and altitudeOrigin must be set before
 * build.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.mission

import com.selsadex.kotlin.math.toPlusMinus180
import com.dalrevo.facade.route.Failsafe
import com.dalrevo.facade.route.FailsafeAction
import com.dalrevo.facade.route.Location
import com.dalrevo.facade.route.PayloadConfiguration
import com.dalrevo.facade.route.Speed
import com.dalrevo.facade.spatial.ReferenceSystem
import com.dalrevo.facade.vehicle.route.AircraftMission
import com.dalrevo.facade.vehicle.route.MissionIdentifier
import com.dalrevo.facade.vehicle.route.Payload
import com.dalrevo.facade.vehicle.route.Transformation

import dji.common.gimbal.Rotation
import dji.common.gimbal.RotationMode
import dji.common.mission.waypointv2.Action.ActionTypes.ActionActuatorType
import dji.common.mission.waypointv2.Action.ActionTypes.ActionIntervalType
import dji.common.mission.waypointv2.Action.ActionTypes.ActionTriggerType
import dji.common.mission.waypointv2.Action.ActionTypes.AircraftControlType
import dji.common.mission.waypointv2.Action.ActionTypes.AssociatedTimingType
import dji.common.mission.waypointv2.Action.ActionTypes.CameraOperationType
import dji.common.mission.waypointv2.Action.ActionTypes.GimbalOperationType
import dji.common.mission.waypointv2.Action.ActionTypes.GimbalPathCycleMode
import dji.common.mission.waypointv2.Action.ActionTypes.GimbalPathShootingType
import dji.common.mission.waypointv2.Action.ActionTypes.LidarOperationType
import dji.common.mission.waypointv2.Action.ActionTypes.PointCloudRecordType
import dji.common.mission.waypointv2.Action.WaypointActuator
import dji.common.mission.waypointv2.Action.WaypointAircraftControlParam
import dji.common.mission.waypointv2.Action.WaypointAircraftControlRotateYawParam
import dji.common.mission.waypointv2.Action.WaypointAircraftControlStartStopFlyParam
import dji.common.mission.waypointv2.Action.WaypointCameraActuatorParam
import dji.common.mission.waypointv2.Action.WaypointGimbalActuatorParam
import dji.common.mission.waypointv2.Action.WaypointGimbalPathPointInfo
import dji.common.mission.waypointv2.Action.WaypointGimbalPathShooting
import dji.common.mission.waypointv2.Action.WaypointGimbalStartPathShootingParam
import dji.common.mission.waypointv2.Action.WaypointGimbalStopPathShootingParam
import dji.common.mission.waypointv2.Action.WaypointIntervalTriggerParam
import dji.common.mission.waypointv2.Action.WaypointLidarActuatorParam
import dji.common.mission.waypointv2.Action.WaypointPointCloudRecordActuatorParam
import dji.common.mission.waypointv2.Action.WaypointReachPointTriggerParam
import dji.common.mission.waypointv2.Action.WaypointTrigger
import dji.common.mission.waypointv2.Action.WaypointV2Action
import dji.common.mission.waypointv2.Action.WaypointV2AssociateTriggerParam
import dji.common.mission.waypointv2.WaypointV2
import dji.common.mission.waypointv2.WaypointV2Mission
import dji.common.mission.waypointv2.WaypointV2MissionTypes
import dji.common.mission.waypointv2.WaypointV2MissionTypes.WaypointV2FlightPathMode
import dji.common.mission.waypointv2.WaypointV2MissionTypes.WaypointV2HeadingMode
import dji.common.model.LocationCoordinate2D

import java.util.UUID

import org.koin.java.KoinJavaComponent

/**
 * Every setter returns this instance so calls can be chained. The recorded steps keep their
 * insertion order, and build depends on that order to decide which waypoint each step belongs to.
 */
internal class M300MissionBuilder : AircraftMission.Builder {

    /**
     * Resolved through Koin on first access. The initializer of id reads it, so the lookup already
     * happens when this builder is constructed, and construction depends on a MissionIdentifier
     * being registered.
     */
    private val missionIdentifier: MissionIdentifier by KoinJavaComponent.inject(MissionIdentifier::class.java)
    /**
     * Defaults to the next value of the injected sequence, and id(...) can replace it. build
     * passes it to DJI as the mission ID, converted to Long, and also to M300Mission.create.
     */
    private var id: Int = missionIdentifier.next()
    private var name: String = ""
    private var guid: UUID = UUID.randomUUID()
    /**
     * build dereferences this with !!, so calling build before failsafe(...) throws
     * NullPointerException. Only rcLossAction is read from it.
     */
    private var failsafe: Failsafe? = null
    private var takeoffPointAltitudeCorrection: Double? = null
    private var safeAltitude: Double? = null
    /**
     * Passed through to M300Mission.create unchanged and may stay null.
     */
    private var takeoffAltitude: Double? = null
    /**
     * Becomes the mission-wide auto flight speed as a Float. Every waypoint then overrides it with
     * its own speed and enables its per-waypoint speed.
     */
    private var initialSpeed: Double = 0.0
    private var relativeTo: ReferenceSystem = ReferenceSystem.WGS84
    /**
     * Subtracted from every waypoint altitude and required by build, which throws
     * IllegalArgumentException while it is null.
     */
    private var altitudeOrigin: Double? = null
    /**
     * Handed to M300Mission.create as it stands.
     */
    private var transformations: Set<Transformation> = emptySet()
    /**
     * Handed to M300Mission.create unchanged.
     */
    private var actionsMap: Map<Int, Int> = emptyMap()
    private var estimatedFlightDistance: Double = 0.0
    private var estimatedFlightTime: Double = 0.0
    private var ucsId = 0

    /**
     * Recreated on each build call from the count of Move steps, so waypoint indexes and action
     * ids always start from scratch for that build. It is lateinit because no instance exists
     * before build runs.
     */
    private lateinit var actionBuilder: DjiWaypointV2ActionBuilder

    /**
     * The builder's internal form of one route step. build, convertLidarCalibrationToActions and
     * the action builder's addAction all dispatch on these subclasses, so a new subclass needs a
     * branch in each of them.
     */
    sealed class MissionAction {
        /**
         * Produces no DJI action by itself; its time is added to the waiting time of the next step
         * that is chained after the previous action.
         */
        data class Wait(val time: Float) : MissionAction()

        /**
         * lat and lon are read as radians, because build converts them with Math.toDegrees, and
         * alt is taken relative to altitudeOrigin. isPhantom marks points generated by the
         * calibration expansion; build gives those points a per-waypoint maximum speed.
         */
        data class Move(
            val location: Location,
            val groundElevation: Double,
            val turnType: WaypointV2FlightPathMode,
            val cornerRadius: Double?,
            val followTerrain: Boolean,
            val speed: Speed,
            val isPhantom: Boolean = false,
        ) : MissionAction()

        /**
         * build turns any Land, wherever it stands in the list, into the mission's AUTO_LAND
         * finished action.
         */
        data class Land(val speed: Float) : MissionAction()

        /**
         * build rejects this step with UnsupportedOperationException, and the calibration
         * expansion passes it through unchanged.
         */
        data object Takeoff : MissionAction()

        /**
         * heading is in radians and is converted to degrees when the rotate-yaw action is built.
         * relative is forwarded to DJI as it is; both setHeading and the calibration expansion
         * leave it false.
         */
        data class SetHeading(val heading: Float, val relative: Boolean = false) : MissionAction()

        /**
         * Angles are in radians. A null or NaN angle leaves that axis out of the gimbal rotation.
         */
        data class PayloadControl(
            val tilt: Float?,
            val roll: Float?,
            val yaw: Float?,
            val zoomLevel: Float?,
        ) : MissionAction()

        /**
         * SerialPhoto has no branch in addAction and makes it throw IllegalArgumentException.
         */
        data class CameraTrigger(val cameraTriggerState: State) : MissionAction() {
            enum class State { On, Off, SinglePhoto, SerialPhoto }
        }

        /**
         * time becomes the interval of a TIME trigger that starts at the current waypoint. delay
         * is only read on the oblique capture path.
         */
        data class CameraTriggerByTime(val time: Float, val delay: Float, val count: Int) : MissionAction()
        /**
         * distance becomes the interval of a DISTANCE trigger that starts at the current waypoint,
         * with a single photo per interval.
         */
        data class CameraTriggerByDistance(val distance: Float, val delay: Float, val count: Int) : MissionAction()

        /**
         * Never reaches the DJI translation. convertLidarCalibrationToActions replaces it with
         * out-and-back phantom moves repeated times times, and build raises an error if one is
         * still present.
         */
        data class LidarCalibration(val direction: Direction, val distance: Double, val times: Int): MissionAction() {
            enum class Direction {
                Forward,
                Backward
            }
        }

        /**
         * Each object maps to a LIDAR actuator action that starts or stops point cloud recording.
         */
        sealed class LidarControl : MissionAction() {
            data object StartRecord : LidarControl()
            data object StopRecord : LidarControl()
        }

        /**
         * Creates no action. build keeps the point in a local variable and applies it to the
         * heading of the open waypoint and of later ones.
         */
        sealed class Poi : MissionAction() {
            data class SetPoi(val location: Location) : Poi()
            data object ResetPoi : Poi()
        }
    }

    /**
     * Filled by this builder and by the nested builders' build methods. Order matters: steps that
     * follow a Move attach to that Move's waypoint until the next Move appears.
     */
    private val actions = mutableListOf<MissionAction>()

    override fun id(id: Int): AircraftMission.Builder = apply { this.id = id }
    override fun name(name: String): AircraftMission.Builder = apply { this.name = name }
    override fun guid(guid: UUID): AircraftMission.Builder = apply { this.guid = guid }
    override fun ucsId(ucsId: Int): AircraftMission.Builder = apply { this.ucsId = ucsId }

    override fun payload(payload: Payload?): AircraftMission.Builder = this

    override fun payloadConfiguration(payloadConfiguration: PayloadConfiguration?): AircraftMission.Builder =
        this

    override fun failsafe(failsafe: Failsafe): AircraftMission.Builder = apply { this.failsafe = failsafe }
    override fun initialSpeed(initialSpeed: Double): AircraftMission.Builder = apply { this.initialSpeed = initialSpeed }
    override fun takeoffAltitude(takeoffAltitude: Double?): AircraftMission.Builder = apply { this.takeoffAltitude = takeoffAltitude }
    override fun takeoffPointAltitudeCorrection(takeoffAltitudePointCorrection: Double?): AircraftMission.Builder =
        apply { this.takeoffPointAltitudeCorrection = takeoffAltitudePointCorrection }

    override fun safeAltitude(safeAltitude: Double?): AircraftMission.Builder = apply { this.safeAltitude = safeAltitude }
    override fun estimatedFlightDistance(estimatedFlightDistance: Double): AircraftMission.Builder =
        apply { this.estimatedFlightDistance = estimatedFlightDistance }
    override fun estimatedFlightTime(estimatedFlightTime: Double): AircraftMission.Builder =
        apply { this.estimatedFlightTime = estimatedFlightTime }
    override fun relativeTo(relativeTo: ReferenceSystem): AircraftMission.Builder = apply { this.relativeTo = relativeTo }
    override fun altitudeOrigin(altitudeOrigin: Double): AircraftMission.Builder = apply { this.altitudeOrigin = altitudeOrigin }
    override fun actionsMap(actionsMap: Map<Int, Int>): AircraftMission.Builder = apply { this.actionsMap = actionsMap }

    /**
     * Nothing is recorded until the returned builder's build is called; that call appends the Move
     * and returns this builder.
     */
    override fun move(): AircraftMission.Builder.MoveBuilder = MoveBuilderImpl(this)

    /**
     * In build, this affects the waypoint currently open and every later waypoint until resetPoi.
     */
    override fun setPoi(location: Location): AircraftMission.Builder = apply {
        actions.add(MissionAction.Poi.SetPoi(location))
    }

    /**
     * The waypoint open at that point returns to AUTO heading, and later waypoints no longer get a
     * point of interest.
     */
    override fun resetPoi(): AircraftMission.Builder = apply {
        actions.add(MissionAction.Poi.ResetPoi)
    }

    /**
     * Recorded with relative left false. In build it also switches the open waypoint to MANUAL
     * heading.
     */
    override fun setHeading(heading: Float): AircraftMission.Builder = apply {
        actions.add(MissionAction.SetHeading(heading))
    }

    /**
     * Several waits in a row add up, and their sum delays the next chained action.
     */
    override fun wait(time: Float): AircraftMission.Builder = apply {
        actions.add(MissionAction.Wait(time))
    }

    override fun takeoff(): AircraftMission.Builder = apply {
    }

    /**
     * The speed is stored with the step, but build only uses the presence of a Land step.
     */
    override fun land(speed: Float): AircraftMission.Builder = apply {
        actions.add(MissionAction.Land(speed))
    }

    override fun startLidarRecord(): AircraftMission.Builder = apply {
        actions.add(MissionAction.LidarControl.StartRecord)
    }

    override fun stopLidarRecord(): AircraftMission.Builder = apply {
        actions.add(MissionAction.LidarControl.StopRecord)
    }

    override fun drop(): AircraftMission.Builder = apply {
    }

    /**
     * Each of these sub-builders keeps its own state and appends at most one step per call to its
     * build, so calling build twice appends twice.
     */
    override fun payloadControlBuilder(): AircraftMission.Builder.PayloadControlBuilder = PayloadControlBuilderImpl(this)

    override fun cameraTriggerStateBuilder(): AircraftMission.Builder.CameraTriggerStateBuilder = CameraTriggerStateBuilderImpl(this)

    override fun cameraTriggerByTimeBuilder(): AircraftMission.Builder.CameraTriggerByTimeBuilder = CameraTriggerByTimeBuilderImpl(this)

    override fun cameraTriggerByDistanceBuilder(): AircraftMission.Builder.CameraTriggerByDistanceBuilder = CameraTriggerByDistanceBuilderImpl(this)
    override fun lidarCalibrationBuilder(): AircraftMission.Builder.LidarCalibrationBuilder =
        LidarCalibrationBuilderImpl(this)

    /**
     * Translates the recorded steps into an M300Mission. Each Move opens a WaypointV2 builder that
     * stays editable while the steps after it are applied. That waypoint is only added to the
     * mission when the next Move arrives, or after the loop ends. The action builder is told about
     * waypoint boundaries at the same moments, so its wpIndex follows the open waypoint. Throws
     * when failsafe or altitudeOrigin is missing, on Takeoff, and on a calibration step that was
     * not expanded.
     */
    override fun <T : AircraftMission> build(): T {
        val speed = initialSpeed.toFloat()
        val missionBuilder = WaypointV2Mission.Builder().apply {
            // Mission-wide maximum speed. Phantom waypoints set the same 15 as their own
            // per-waypoint maximum.
            setMaxFlightSpeed(15.0f)
            setAutoFlightSpeed(speed)
            setFinishedAction(WaypointV2MissionTypes.MissionFinishedAction.NO_ACTION)
            // Only FailsafeAction.Continue keeps the mission running when the RC signal is lost;
            // every other failsafe action enables exiting the mission.
            setExitMissionOnRCSignalLostEnabled(failsafe!!.rcLossAction != FailsafeAction.Continue)
            setGotoFirstWaypointMode(WaypointV2MissionTypes.MissionGotoWaypointMode.SAFELY)
            setRepeatTimes(0)
            setMissionID(this@M300MissionBuilder.id.toLong())
        }

        // The expansion runs only when a calibration step is present; otherwise the recorded list
        // is used directly, without copying.
        val actionsToTransform = if (actions.any { it is MissionAction.LidarCalibration })
            convertLidarCalibrationToActions(actions)
        else
            actions

        // Counted on the recorded list. The action builder's build compares it with its own
        // wpIndex to decide whether one more moveToNextWp is due.
        val waypointCount = actions.count { it is MissionAction.Move }
        actionBuilder = DjiWaypointV2ActionBuilder(waypointCount)

        // wp is the waypoint still open for edits, poi carries the last SetPoi into later
        // waypoints, and firstPass stays true until the first waypoint has been added to the
        // mission.
        var wp: WaypointV2.Builder? = null
        var poi: LocationCoordinate2D? = null
        var firstPass = true

        for (action in actionsToTransform) {
            when (action) {
                is MissionAction.Move -> {
                    // Finishes the previous waypoint. Its speed is overwritten with the new Move's
                    // speed, so every flushed waypoint flies at the speed of the Move that follows
                    // it. Example: Moves with speeds 5, 8 and 10 give waypoints at 8, 10 and 10;
                    // the last one keeps its own 10 because the loop end adds it.
                    if (wp != null) {
                        wp.setAutoFlightSpeed(action.speed.speed.toFloat())
                        wp.setUsingWaypointAutoFlightSpeed(true)
                        missionBuilder.addWaypoint(wp.build())
                        firstPass = false
                    }
                    wp = WaypointV2.Builder()
                    // Location stores radians, so 0.5 rad becomes about 28.65 degrees here.
                    wp.setCoordinate(LocationCoordinate2D(Math.toDegrees(action.location.lat), Math.toDegrees(action.location.lon)))
                    // The elvis only falls through to requireNotNull when altitudeOrigin is null,
                    // which throws IllegalArgumentException before any waypoint gets an altitude.
                    val elevationOrigin = altitudeOrigin ?: requireNotNull(altitudeOrigin)
                    // Altitude relative to altitudeOrigin. Example: alt 350 m with an origin of
                    // 300 gives 50 m.
                    wp.setAltitude(action.location.alt.meters - elevationOrigin)

                    // Only the first waypoint uses the go-to-first-point mode, whatever its turn
                    // type. firstPass is still true when that waypoint is created and becomes
                    // false only when the second Move flushes it.
                    val flightPathMode = if (firstPass)
                        WaypointV2FlightPathMode.GOTO_FIRST_POINT_ALONG_STRAIGHT_LINE
                    else
                        action.turnType

                    wp.setFlightPathMode(flightPathMode)

                    // A coordinated turn uses its corner radius as damping distance, or
                    // MIN_CORNER_RADIUS when it has none. The first waypoint always gets
                    // MIN_CORNER_RADIUS. Other modes get no damping distance here.
                    if (flightPathMode == WaypointV2FlightPathMode.COORDINATE_TURN) {
                        val radius = action.cornerRadius?.toFloat() ?: MIN_CORNER_RADIUS
                        wp.setDampingDistance(radius)
                    } else if (flightPathMode == WaypointV2FlightPathMode.GOTO_FIRST_POINT_ALONG_STRAIGHT_LINE) {
                        wp.setDampingDistance(MIN_CORNER_RADIUS)
                    }
                    // Overwritten when this waypoint is flushed, so this value only survives on
                    // the last waypoint.
                    wp.setAutoFlightSpeed(action.speed.speed.toFloat())
                    wp.setUsingWaypointAutoFlightSpeed(true)

                    // Phantom points from the calibration expansion get their own maximum speed on
                    // top of their own auto speed.
                    if (action.isPhantom) {
                        wp.setMaxFlightSpeed(15.0f)
                        wp.setUsingWaypointMaxFlightSpeed(true)
                    }
                    // A point of interest from an earlier SetPoi carries over to every new
                    // waypoint and turns its heading toward that point.
                    if (poi != null) {
                        wp.setPointOfInterest(poi)
                        wp.setHeadingMode(WaypointV2HeadingMode.TOWARD_POINT_OF_INTEREST)
                    }

                    // The first waypoint has no predecessor and gets no start action. For each
                    // later Move, the start action that resumes flight is appended to the previous
                    // waypoint before the cursor moves on, so it chains after that waypoint's
                    // other actions.
                    if (!firstPass) {
                        actionBuilder.addStartStopAction(true)
                    }
                    // Advances wpIndex to the new waypoint and sets the first-action flag. The
                    // stop action below therefore takes the REACH_POINT trigger, and the steps
                    // recorded after this Move chain behind it.
                    actionBuilder.moveToNextWp()
                    actionBuilder.addStartStopAction(false)
                }
                is MissionAction.Land -> {
                    // Independent of position: a Land anywhere in the list sets the finished
                    // action for the whole mission.
                    missionBuilder.setFinishedAction(WaypointV2MissionTypes.MissionFinishedAction.AUTO_LAND)
                }
                is MissionAction.SetHeading -> {
                    // The open waypoint switches to MANUAL heading, and the rotate-yaw action
                    // added next performs the turn. Before the first Move, only the action is
                    // added.
                    if (wp != null)
                        applyHeadingModeToDjiBuilder(wp, WaypointV2HeadingMode.MANUAL, action.heading)
                    actionBuilder.addAction(action)
                }
                is MissionAction.PayloadControl, is MissionAction.Wait, is MissionAction.CameraTrigger,
                is MissionAction.CameraTriggerByDistance,
                is MissionAction.LidarControl,
                is MissionAction.CameraTriggerByTime -> {
                    // These steps are bound to the current waypoint by the action builder. Wait
                    // adds no action and only delays the next chained one.
                    actionBuilder.addAction(action)
                }
                is MissionAction.Poi.SetPoi -> {
                    // Replaces any earlier point for the open waypoint and for every waypoint
                    // created afterwards, and switches the open waypoint to face it.
                    poi = LocationCoordinate2D(Math.toDegrees(action.location.lat), Math.toDegrees(action.location.lon))
                    if (wp != null) {
                        wp.setPointOfInterest(poi)
                    }
                    if (wp != null) {
                        wp.setHeadingMode(WaypointV2HeadingMode.TOWARD_POINT_OF_INTEREST)
                    }
                }
                is MissionAction.Poi.ResetPoi -> {
                    // The coordinate already set on the open waypoint is not removed; only its
                    // heading mode changes, and later waypoints get no point of interest.
                    if (wp != null) {
                        wp.setHeadingMode(WaypointV2HeadingMode.AUTO)
                    }
                    poi = null
                }
                is MissionAction.LidarCalibration -> {
                    // Reached only if the expansion was skipped, because
                    // convertLidarCalibrationToActions replaces every calibration step.
                    error("Lidar calibration should be transformed to separate move actions.")
                }
                is MissionAction.Takeoff -> {
                    // Raised when the list reaches the loop with a Takeoff, including one passed
                    // through by the calibration expansion.
                    throw UnsupportedOperationException("Takeoff route segment is not supported. Replace it with waypoint or remove.")
                }
            }
        }

        // The last waypoint is never flushed inside the loop. It gets MIN_CORNER_RADIUS and
        // STRAIGHT_OUT, which override its turn type. With no Move at all, nothing is added here.
        wp?.let {
            it.setDampingDistance(MIN_CORNER_RADIUS)
            it.setFlightPathMode(WaypointV2FlightPathMode.STRAIGHT_OUT)
            missionBuilder.addWaypoint(it.build())
        }

        // Resumes flight after the last waypoint's actions, matching the start action that every
        // earlier waypoint received when its successor arrived.
        actionBuilder.addStartStopAction(true)

        // requireNotNull(altitudeOrigin) is checked again here; when the list has no Move, this is
        // the check that throws.
        val mission = M300Mission.create(
            id,
            name,
            missionBuilder.build(),
            actionBuilder.build(),
            requireNotNull(altitudeOrigin),
            takeoffAltitude,
            actionsMap,
            transformations,
        )

        // Unchecked: if T is not a supertype of what M300Mission.create returns, the
        // ClassCastException surfaces at the caller.
        @Suppress("UNCHECKED_CAST")
        return mission as T
    }

    /**
     * Rewrites the step list so that each LidarCalibration becomes, per repetition, a heading
     * change with a phantom Move to an offset point, then a heading change with a phantom Move
     * back onto the calibrated waypoint. Neighbours are taken from the original Moves only;
     * phantom points added to result are not tracked, so a later calibration still measures
     * against real waypoints. All other steps are copied in order.
     */
    private fun convertLidarCalibrationToActions(actions: List<MissionAction>): List<MissionAction> =
        mutableListOf<MissionAction>() .also { result ->
            val defaultSpeed = Speed(15.0,0.0)
            val moves = actions.filterIsInstance<MissionAction.Move>()

            // Throws IllegalArgumentException when the whole list has fewer than two Moves, before
            // any calibration is examined.
            require(moves.size > 1) {
                "LidarCalibration requires at least 2 waypoints in the mission"
            }

            // Sliding window over the original Moves. previousMove is the waypoint the calibration
            // belongs to, and beforePreviousMove is the one before it.
            var beforePreviousMove: MissionAction.Move? = null
            var previousMove: MissionAction.Move? = null
            for ((index, action) in actions.withIndex()) {
                when(action) {
                    is MissionAction.Move -> {
                        result.add(action)
                        beforePreviousMove = previousMove
                        previousMove = action
                    }
                    is MissionAction.LidarCalibration -> {
                        // A calibration placed before the first Move fails here with
                        // IllegalStateException.
                        val currentMove = checkNotNull(previousMove)

                        // The nearest original Move after this step, or null when the calibration
                        // sits on the last waypoint.
                        val nextMove = actions.drop(index + 1).filterIsInstance<MissionAction.Move>().firstOrNull()

                        // Picks the reference point and two edge-case flags. needSkipFirst is set
                        // when Forward has no next waypoint, and skipLast when Backward has no
                        // previous one. In both edge cases the target is the current waypoint
                        // itself, and the offset is measured from the other neighbour.
                        val (calibrationTarget, needSkipFirst, skipLast) =
                            when(action.direction) {
                                MissionAction.LidarCalibration.Direction.Forward -> {
                                    if (nextMove != null) {
                                        // calibrate against the next waypoint
                                        Triple(nextMove, false, false)
                                    } else if(beforePreviousMove != null) {
                                        // last waypoint: calibrate along the incoming segment
                                        Triple(currentMove, true, false)
                                    } else {
                                        throw IllegalArgumentException("LidarCalibration Forward on last waypoint requires at least one previous waypoint")
                                    }
                                }
                                MissionAction.LidarCalibration.Direction.Backward -> {
                                    if (beforePreviousMove != null) {
                                        // calibrate against the waypoint before the current one
                                        Triple(beforePreviousMove, false, false)
                                    } else if(nextMove != null) {
                                        // first waypoint: calibrate along the outgoing segment
                                        Triple(currentMove, false, true)
                                    } else {
                                        throw IllegalArgumentException("LidarCalibration Backward on first waypoint requires at least one next waypoint")
                                    }
                                }
                            }

                        // With times 0, no phantom points are added. With times 2, four Moves and
                        // four SetHeading steps are added, alternating between the offset point
                        // and the calibrated waypoint.
                        repeat(action.times) {
                            // The general case passes the target with a negated distance. The edge
                            // cases pass the other neighbour with a positive distance, because
                            // their target coincides with the current waypoint.
                            val middlePointLocation = if (needSkipFirst) {
                                Location.moveTowards(
                                    requireNotNull(beforePreviousMove).location,
                                    currentMove.location,
                                    action.distance
                                )
                            } else if (skipLast) {
                                Location.moveTowards(
                                    requireNotNull(nextMove).location,
                                    currentMove.location,
                                    action.distance
                                )
                            } else {
                                Location.moveTowards(
                                    calibrationTarget.location,
                                    currentMove.location,
                                    -(action.distance)
                                )
                            }

                            // Keeps the calibrated waypoint's ground elevation, while the
                            // location, altitude included, comes from moveTowards. The 0.2 corner
                            // radius equals MIN_CORNER_RADIUS.
                            val firstPoint = MissionAction.Move(
                                location = middlePointLocation,
                                groundElevation = currentMove.groundElevation,
                                turnType = WaypointV2FlightPathMode.COORDINATE_TURN,
                                cornerRadius = 0.2,
                                followTerrain = false,
                                speed = defaultSpeed,
                                isPhantom = true
                            )

                            // The bearing of the segment in use: Forward faces from the current
                            // waypoint to the next, and Backward faces from the previous waypoint
                            // to the current one. The action builder later treats the value as
                            // radians.
                            val initialFirstPointHeading = if (needSkipFirst) {
                                requireNotNull(beforePreviousMove).location.bearingTo(currentMove.location)
                            } else if (skipLast) {
                                currentMove.location.bearingTo(requireNotNull(nextMove).location)
                            } else {
                                val (from, to) = when(action.direction) {
                                    MissionAction.LidarCalibration.Direction.Forward -> currentMove.location to calibrationTarget.location
                                    MissionAction.LidarCalibration.Direction.Backward -> calibrationTarget.location to currentMove.location
                                }
                                from.bearingTo(to)
                            }
                            result.add(MissionAction.SetHeading(initialFirstPointHeading.toFloat()))
                            result.add(firstPoint)

                            // Returns to the calibrated waypoint's own location, so each
                            // repetition is an out-and-back leg.
                            val secondPoint = MissionAction.Move(
                                location = currentMove.location,
                                groundElevation = currentMove.groundElevation,
                                turnType = WaypointV2FlightPathMode.COORDINATE_TURN,
                                cornerRadius = 0.2,
                                followTerrain = false,
                                speed = defaultSpeed,
                                isPhantom = true
                            )

                            // Computed exactly as the first point's heading, so both legs of a
                            // repetition keep the same heading.
                            val initialSecondPointHeading = if (needSkipFirst) {
                                requireNotNull(beforePreviousMove).location.bearingTo(currentMove.location)
                            } else if (skipLast) {
                                currentMove.location.bearingTo(requireNotNull(nextMove).location)
                            } else {
                                val (from, to) = when(action.direction) {
                                    MissionAction.LidarCalibration.Direction.Forward -> {
                                        currentMove.location to calibrationTarget.location
                                    }
                                    MissionAction.LidarCalibration.Direction.Backward -> {
                                        calibrationTarget.location to currentMove.location
                                    }
                                }
                                from.bearingTo(to)
                            }

                            result.add(MissionAction.SetHeading(initialSecondPointHeading.toFloat()))
                            result.add(secondPoint)
                        }
                        // After a forward calibration, turn back towards the next waypoint
                        if(nextMove != null && action.direction == MissionAction.LidarCalibration.Direction.Forward) {
                            // Skipped for Backward and for Forward on the last waypoint. The
                            // bearing runs from the calibrated waypoint to the next original
                            // waypoint, which is the same bearing the Forward legs used.
                            val initialLastPointHeading = currentMove.location.bearingTo(nextMove.location)
                            result.add(MissionAction.SetHeading(initialLastPointHeading.toFloat()))
                        }
                    }
                    is MissionAction.Land,
                    is MissionAction.Poi,
                    is MissionAction.SetHeading,
                    is MissionAction.CameraTrigger,
                    is MissionAction.CameraTriggerByDistance,
                    is MissionAction.CameraTriggerByTime,
                    is MissionAction.LidarControl,
                    is MissionAction.PayloadControl,
                    MissionAction.Takeoff,
                    is MissionAction.Wait -> {
                        // Copied unchanged, including Takeoff, which build rejects later.
                        result.add(action)
                    }
                }
            }
        }

    /**
     * build requires location, groundElevation, turnType and speed, and throws
     * IllegalArgumentException for any that is missing. cornerRadius may stay null. isPhantom is
     * left at its default, so Moves added through this builder are not phantom.
     */
    class MoveBuilderImpl(private val builder: M300MissionBuilder) : AircraftMission.Builder.MoveBuilder {
        private var location: Location? = null
        private var groundElevation: Double? = null
        /**
         * internal so that TurnTypeBuilderImpl.build can set it; only turnType().build() fills it.
         */
        internal var turnType: WaypointV2FlightPathMode? = null
        private var cornerRadius: Double? = null
        private var followTerrain: Boolean = false
        private var speed: Speed? = null

        override fun to(location: Location): AircraftMission.Builder.MoveBuilder = apply { this.location = location }
        override fun groundElevation(groundElevation: Double): AircraftMission.Builder.MoveBuilder = apply { this.groundElevation = groundElevation }
        override fun speed(speed: Speed): AircraftMission.Builder.MoveBuilder = apply { this.speed = speed }
        /**
         * The chosen turn type is only applied when the returned builder's build is called.
         */
        override fun turnType(): AircraftMission.Builder.TurnTypeBuilder = TurnTypeBuilderImpl(this)
        override fun cornerRadius(radius: Double?): AircraftMission.Builder.MoveBuilder = apply { this.cornerRadius = radius }
        override fun withFollowTerrain(): AircraftMission.Builder.MoveBuilder = apply { followTerrain = true }
        /**
         * Appends to the parent's list and returns the parent, so the chain continues on the
         * mission builder.
         */
        override fun build(): AircraftMission.Builder = builder.apply {
            actions.add(
                MissionAction.Move(
                    location = requireNotNull(this@MoveBuilderImpl.location),
                    groundElevation = requireNotNull(this@MoveBuilderImpl.groundElevation),
                    turnType = requireNotNull(this@MoveBuilderImpl.turnType),
                    cornerRadius = this@MoveBuilderImpl.cornerRadius,
                    followTerrain = this@MoveBuilderImpl.followTerrain,
                    speed = requireNotNull(this@MoveBuilderImpl.speed)
                )
            )
        }
    }

    /**
     * straight() and bankTurn() map to the same DJI mode, COORDINATE_TURN, so build treats them
     * the same, including the corner-radius damping.
     */
    class TurnTypeBuilderImpl(
        private val moveBuilder: MoveBuilderImpl
    ) : AircraftMission.Builder.TurnTypeBuilder {
        private var turnType: WaypointV2FlightPathMode? = null

        override fun stopAndTurn(): AircraftMission.Builder.TurnTypeBuilder = apply { turnType = WaypointV2FlightPathMode.GOTO_POINT_STRAIGHT_LINE_AND_STOP }
        override fun straight(): AircraftMission.Builder.TurnTypeBuilder = apply { turnType = WaypointV2FlightPathMode.COORDINATE_TURN }
        override fun spline(): AircraftMission.Builder.TurnTypeBuilder = apply { turnType = WaypointV2FlightPathMode.CURVATURE_CONTINUOUS_PASSED }
        override fun bankTurn(): AircraftMission.Builder.TurnTypeBuilder = apply { turnType = WaypointV2FlightPathMode.COORDINATE_TURN }
        /**
         * Throws IllegalArgumentException when no turn method was called. A later call to a turn
         * method overrides an earlier one.
         */
        override fun build(): AircraftMission.Builder.MoveBuilder = moveBuilder.apply { turnType = requireNotNull(this@TurnTypeBuilderImpl.turnType) }
    }

    /**
     * Any angle left unset stays null in the step and is skipped when the gimbal rotation is
     * built.
     */
    class PayloadControlBuilderImpl(private val builder: M300MissionBuilder) : AircraftMission.Builder.PayloadControlBuilder {
        private var tilt: Float? = null
        private var roll: Float? = null
        private var yaw: Float? = null
        private var zoomLevel: Float? = null

        override fun tilt(tilt: Float): AircraftMission.Builder.PayloadControlBuilder = apply { this.tilt = tilt }
        override fun roll(roll: Float): AircraftMission.Builder.PayloadControlBuilder = apply { this.roll = roll }
        override fun yaw(yaw: Float): AircraftMission.Builder.PayloadControlBuilder = apply { this.yaw = yaw }
        override fun zoomLevel(zoomLevel: Float): AircraftMission.Builder.PayloadControlBuilder = apply { this.zoomLevel = zoomLevel }
        override fun build(): AircraftMission.Builder = builder.apply {
            actions.add(
                MissionAction.PayloadControl(tilt, roll, yaw, zoomLevel)
            )
        }
    }

    /**
     * Calling build without choosing a state appends nothing, and the last chosen state wins.
     */
    class CameraTriggerStateBuilderImpl(
        private val builder: M300MissionBuilder
    ) : AircraftMission.Builder.CameraTriggerStateBuilder {
        private var state: MissionAction.CameraTrigger.State? = null

        override fun on(): AircraftMission.Builder.CameraTriggerStateBuilder = apply { state = MissionAction.CameraTrigger.State.On }
        override fun off(): AircraftMission.Builder.CameraTriggerStateBuilder = apply { state = MissionAction.CameraTrigger.State.Off }
        override fun singlePhoto(): AircraftMission.Builder.CameraTriggerStateBuilder = apply { state = MissionAction.CameraTrigger.State.SinglePhoto }
        /**
         * Accepted here, but addAction has no branch for SerialPhoto and throws when it meets it.
         */
        override fun serialPhoto(): AircraftMission.Builder.CameraTriggerStateBuilder = apply { state = MissionAction.CameraTrigger.State.SerialPhoto }
        override fun build(): AircraftMission.Builder = builder.apply {
            this@CameraTriggerStateBuilderImpl.state?.let {
                actions.add(
                    MissionAction.CameraTrigger(it)
                )
            }
        }
    }

    /**
     * Unset fields default to 0. time becomes the shooting interval and is passed on as it is,
     * even when it is 0.
     */
    class CameraTriggerByTimeBuilderImpl(private val builder: M300MissionBuilder) : AircraftMission.Builder.CameraTriggerByTimeBuilder {
        private var time: Float = 0f
        private var delay: Float = 0f
        private var count: Int = 0

        override fun time(time: Float): AircraftMission.Builder.CameraTriggerByTimeBuilder = apply { this.time = time }
        override fun delay(delay: Float): AircraftMission.Builder.CameraTriggerByTimeBuilder = apply { this.delay = delay }
        override fun count(count: Int): AircraftMission.Builder.CameraTriggerByTimeBuilder = apply { this.count = count }
        override fun build(): AircraftMission.Builder = builder.apply {
            actions.add(
                MissionAction.CameraTriggerByTime(time, delay, count)
            )
        }
    }

    /**
     * distance becomes the interval of a DISTANCE trigger. Unset fields default to 0, and 0 is
     * passed on unchanged.
     */
    class CameraTriggerByDistanceBuilderImpl(private val builder: M300MissionBuilder) : AircraftMission.Builder.CameraTriggerByDistanceBuilder {
        private var distance: Float = 0f
        private var delay: Float = 0f
        private var count: Int = 0

        override fun distance(distance: Float): AircraftMission.Builder.CameraTriggerByDistanceBuilder = apply { this.distance = distance }
        override fun delay(delay: Float): AircraftMission.Builder.CameraTriggerByDistanceBuilder = apply { this.delay = delay }
        override fun count(count: Int): AircraftMission.Builder.CameraTriggerByDistanceBuilder = apply { this.count = count }
        override fun build(): AircraftMission.Builder = builder.apply {
            actions.add(
                MissionAction.CameraTriggerByDistance(distance, delay, count)
            )
        }
    }

    /**
     * Defaults to Forward with distance 0 and times 0. With times left at 0, the expansion adds no
     * points; it only adds a heading change when the direction is Forward and a next waypoint
     * exists.
     */
    class LidarCalibrationBuilderImpl(private val builder: M300MissionBuilder) : AircraftMission.Builder.LidarCalibrationBuilder {
        private var direction: MissionAction.LidarCalibration.Direction = MissionAction.LidarCalibration.Direction.Forward
        private var distance: Double = 0.0
        private var times: Int = 0

        override fun forward(): AircraftMission.Builder.LidarCalibrationBuilder = apply { direction = MissionAction.LidarCalibration.Direction.Forward }
        override fun backward(): AircraftMission.Builder.LidarCalibrationBuilder = apply { direction = MissionAction.LidarCalibration.Direction.Backward }
        override fun times(times: Int): AircraftMission.Builder.LidarCalibrationBuilder = apply { this.times = times }
        override fun distance(distance: Double): AircraftMission.Builder.LidarCalibrationBuilder = apply { this.distance = distance }
        override fun build(): AircraftMission.Builder = builder.apply {
            actions.add(
                MissionAction.LidarCalibration(
                    direction = this@LidarCalibrationBuilderImpl.direction,
                    distance = this@LidarCalibrationBuilderImpl.distance,
                    times = this@LidarCalibrationBuilderImpl.times
                )
            )
        }
    }

    /**
     * The angle is only written for WAYPOINT_CUSTOM. For any other mode, such as MANUAL from
     * build, only the mode changes and droneHeadingAngle is ignored.
     */
    private fun applyHeadingModeToDjiBuilder(
        wp: WaypointV2.Builder,
        headingMode: WaypointV2HeadingMode,
        droneHeadingAngle: Float,
    ) {
        if (headingMode == WaypointV2HeadingMode.WAYPOINT_CUSTOM) {
            wp.setHeading(droneHeadingAngle)
        }
        wp.setHeadingMode(headingMode)
    }

    companion object {
        /**
         * Damping distance for the first and last waypoints and for coordinated turns without a
         * corner radius. It equals the 0.2 corner radius of phantom points.
         */
        private const val MIN_CORNER_RADIUS = 0.2f
    }

    /**
     * Turns mission steps into WaypointV2Action objects bound to waypoints by index. A cursor
     * drives it: wpIndex gives the waypoint, isActionFirstForCurrentWp picks a REACH_POINT trigger
     * for a waypoint's first action, later actions get ASSOCIATE triggers after lastActionID, and
     * waitTimeSec holds pending waits. moveToNextWp has to come before a waypoint's actions, and
     * build comes last.
     */
    private class DjiWaypointV2ActionBuilder(
        private val targetWpCount: Int,
    ) {
        private var actionID: Int = 0 // incremental ids of the actions
        /**
         * Starts at -1, so the first moveToNextWp makes it 0. Anything added before that gets
         * start index -1.
         */
        private var wpIndex = -1

        // dji wpV2 start the index from 0
        // the index of current waypoint which the action is assigned to.
        // Use this index to correctly place the action relative to waypoints
        private var lastActionID: Int = 0 // id of the last added action, used by associate triggers

        /**
         * Returned by build as it is, without copying.
         */
        private var waypointV2ActionList = mutableListOf<WaypointV2Action>()

        /**
         * Sum of Wait steps not yet consumed. Only an ASSOCIATE trigger that includes the wait
         * resets it; REACH_POINT triggers leave it untouched, so the sum carries on to a later
         * chained action.
         */
        private var waitTimeSec: Float = 0f
        /**
         * Set by moveToNextWp, and cleared by every added step (Wait included) and by every start
         * or stop action.
         */
        private var isActionFirstForCurrentWp: Boolean = true

        /**
         * Chooses between the plain interval photo series and gimbal path shooting for
         * time-triggered capture. obliqueCaptureRollDeg is the roll of the two side positions.
         */
        private var isObliqueCaptureEnabled: Boolean = false
        private var obliqueCaptureRollDeg: Int = 0

        // previous and current WP actions,
        // it is needed to compare the current or previous wp CAMERA_ACTION_TIME(ie Series Action here) and trigger start/stop actions of the oblique capture
        private var prevWPActions = emptyList<MissionAction>()
        /**
         * Steps added since the last moveToNextWp. On each advance they move into prevWPActions so
         * the two waypoints can be compared.
         */
        private var currentWPActions: MutableList<MissionAction> = mutableListOf()

        /**
         * Translates one step into at most one DJI action and records the step for the current
         * waypoint. Steps that use the shared trigger also update lastActionID, so the next step
         * chains after them. The interval-triggered series, the distance photos and the oblique
         * start do not update it, so a step after them chains to the action before them.
         */
        fun addAction(missionAction: MissionAction) {
            // The trigger is built only when a step uses it. In the ASSOCIATE case this resets
            // waitTimeSec, so a Wait's time accumulates and carries to the next chained action.
            val trigger by lazy { buildWaypointTrigger() }

            when (missionAction) {
                is MissionAction.Wait -> {
                    // Adds no action. Example: Wait(2), Wait(3) and then a SetHeading give the
                    // heading action an ASSOCIATE trigger with a waiting time of 5, and the sum
                    // drops back to 0.
                    waitTimeSec += missionAction.time
                }

                is MissionAction.CameraTrigger -> {

                    // SerialPhoto falls into the else branch.
                    when (missionAction.cameraTriggerState) {
                        MissionAction.CameraTrigger.State.SinglePhoto -> {
                            val actuator = WaypointActuator.Builder()
                                .setActuatorType(ActionActuatorType.CAMERA)
                                .setCameraActuatorParam(
                                    WaypointCameraActuatorParam.Builder()
                                        .setCameraOperationType(CameraOperationType.SHOOT_SINGLE_PHOTO)
                                        .build()
                                )
                                .build()

                            // actionID++ hands this action the current id and advances the
                            // counter, so actionID - 1 below refers to it.
                            val action = WaypointV2Action.Builder().setActionID(actionID++)
                                .setActuator(actuator)
                                .setTrigger(trigger)
                                .build()
                            waypointV2ActionList.add(action)
                        }
                        MissionAction.CameraTrigger.State.On -> {
                            val actuator = WaypointActuator.Builder()
                                .setActuatorType(ActionActuatorType.CAMERA)
                                .setCameraActuatorParam(
                                    WaypointCameraActuatorParam.Builder()
                                        .setCameraOperationType(CameraOperationType.START_RECORD_VIDEO)
                                        .build()
                                )
                                .build()

                            val action = WaypointV2Action.Builder().setActionID(actionID++)
                                .setActuator(actuator)
                                .setTrigger(trigger)
                                .build()
                            waypointV2ActionList.add(action)
                        }
                        MissionAction.CameraTrigger.State.Off -> {
                            val actuator = WaypointActuator.Builder()
                                .setActuatorType(ActionActuatorType.CAMERA)
                                .setCameraActuatorParam(
                                    WaypointCameraActuatorParam.Builder()
                                        .setCameraOperationType(CameraOperationType.STOP_RECORD_VIDEO)
                                        .build()
                                )
                                .build()

                            val action = WaypointV2Action.Builder().setActionID(actionID++)
                                .setActuator(actuator)
                                .setTrigger(trigger)
                                .build()
                            waypointV2ActionList.add(action)
                        }
                        else -> throw IllegalArgumentException("Unknown CAMERA_TRIGGER type")
                    }
                    // Exactly one branch ran, so actionID - 1 is the id that was just assigned.
                    lastActionID = (actionID - 1)
                }

                is MissionAction.SetHeading -> {
                    // The heading arrives in radians: pi/2 becomes 90 degrees before
                    // toPlusMinus180 is applied.
                    val heading = toPlusMinus180(Math.toDegrees(missionAction.heading.toDouble()))

                    val actuator = WaypointActuator.Builder()
                        .setActuatorType(ActionActuatorType.AIRCRAFT_CONTROL)
                        .setAircraftControlActuatorParam(
                            WaypointAircraftControlParam.Builder()
                                .setAircraftControlType(AircraftControlType.ROTATE_YAW)
                                .setRotateYawParam(
                                    WaypointAircraftControlRotateYawParam.Builder()
                                        .setRelative(missionAction.relative)
                                        .setYawAngle(heading.toFloat())
                                        .build()
                                )
                                .build()
                        )
                        .build()

                    val action = WaypointV2Action.Builder().setActionID(actionID++)
                        .setActuator(actuator)
                        .setTrigger(trigger)
                        .build()
                    waypointV2ActionList.add(action)
                    lastActionID = (actionID - 1)
                }

                /* DJI MAKE PITCH UP NEGATIVE! */
                is MissionAction.PayloadControl -> {
                    // Value handed to Rotation.time for every gimbal move; it is not applied to
                    // any angle.
                    val anglePrecision = 3.0

                    val gimbalParam = WaypointGimbalActuatorParam.Builder()
                    val rotationBuilder =
                        Rotation.Builder().mode(RotationMode.ABSOLUTE_ANGLE).time(anglePrecision)

                    // Tilt is negated before conversion, so 0.5 rad becomes about -28.65 degrees
                    // and then goes through toPlusMinus180.
                    missionAction.tilt?.let {
                        if (!it.isNaN()) {
                            val angle = Math.toDegrees(-it.toDouble())
                            val sanitized = toPlusMinus180(angle)
                            rotationBuilder.pitch(sanitized.toFloat())
                        }
                    }
                    // Roll and yaw are only converted from radians, without the sign flip or
                    // toPlusMinus180 used for tilt.
                    missionAction.roll?.let {
                        if (!it.isNaN())
                            rotationBuilder.roll(Math.toDegrees(it.toDouble()).toFloat())
                    }
                    missionAction.yaw?.let {
                        if (!it.isNaN())
                            rotationBuilder.yaw(Math.toDegrees(it.toDouble()).toFloat())
                    }

                    val rotation = rotationBuilder
                        .build()

                    gimbalParam.rotation(rotation)

                    val gimbalActuatorParam = gimbalParam
                        .operationType(GimbalOperationType.ROTATE_GIMBAL)
                        .build()

                    val actuator = WaypointActuator.Builder()
                        .setActuatorType(ActionActuatorType.GIMBAL)
                        .setGimbalActuatorParam(gimbalActuatorParam)
                        .build()

                    val action = WaypointV2Action.Builder().setActionID(actionID++)
                        .setActuator(actuator)
                        .setTrigger(trigger)
                        .build()
                    waypointV2ActionList.add(action)
                    lastActionID = (actionID - 1)
                }

                is MissionAction.CameraTriggerByTime -> {

                    // The plain series has its own SIMPLE_INTERVAL trigger from wpIndex and
                    // touches neither lastActionID nor waitTimeSec. The oblique start uses the
                    // shared trigger, which can consume waitTimeSec, but it also leaves
                    // lastActionID unchanged.
                    if (!isObliqueCaptureEnabled) { // if obliqueCapture is disabled, build the normal series action
                        val action = buildCameraTimeSeriesAction(missionAction.time)
                        waypointV2ActionList.add(action)
                    } else {
                        val action = buildObliqueCaptureActionStart(missionAction,
                            obliqueCaptureRollDeg, trigger)
                        waypointV2ActionList.add(action)
                    }
                }

                is MissionAction.CameraTriggerByDistance -> {

                    // A distance interval that starts at the current waypoint index. It is not
                    // chained, so lastActionID keeps pointing at the earlier action.
                    val tirggerByDistance = WaypointTrigger.Builder()
                        .setTriggerType(ActionTriggerType.SIMPLE_INTERVAL)
                        .setIntervalTriggerParam(
                            WaypointIntervalTriggerParam.Builder()
                                .setInterval(missionAction.distance)
                                .setStartIndex(wpIndex)
                                .setType(ActionIntervalType.DISTANCE)
                                .build()
                        )
                        .build()

                    val actuator = WaypointActuator.Builder()
                        .setActuatorType(ActionActuatorType.CAMERA)
                        .setCameraActuatorParam(
                            WaypointCameraActuatorParam.Builder()
                                .setCameraOperationType(CameraOperationType.SHOOT_SINGLE_PHOTO)
                                .build()
                        ).build()

                    val action = WaypointV2Action.Builder()
                        .setActionID(actionID++)
                        .setActuator(actuator)
                        .setTrigger(tirggerByDistance)
                        .build()
                    waypointV2ActionList.add(action)
                }

                is MissionAction.LidarControl -> {
                    // Exhaustive over the two LidarControl objects, so the when needs no else
                    // branch.
                    val recordParams = when (missionAction) {
                        is MissionAction.LidarControl.StopRecord ->
                            WaypointPointCloudRecordActuatorParam.Builder()
                                .type(PointCloudRecordType.STOP_RECORD_POINT_CLOUD)
                        is MissionAction.LidarControl.StartRecord ->
                            WaypointPointCloudRecordActuatorParam.Builder()
                                .type(PointCloudRecordType.START_RECORD_POINT_CLOUD)
                    }.build()
                    val lidarActuatorParam = WaypointLidarActuatorParam.Builder()
                        .lidarOperationType(LidarOperationType.RECORD_POINT_CLOUD)
                        .pointCloudRecordParam(recordParams)
                        .build()

                    val actuator = WaypointActuator.Builder()
                        .setActuatorType(ActionActuatorType.LIDAR)
                        .setLidarActuatorParam(lidarActuatorParam)
                        .build()

                    val action = WaypointV2Action.Builder()
                        .setActionID(actionID++)
                        .setTrigger(trigger)
                        .setActuator(actuator)
                        .build()
                    waypointV2ActionList.add(action)
                    lastActionID = actionID - 1
                }

                else -> throw IllegalArgumentException("Unknown action type")
            }
            // Recorded even for Wait so that moveToNextWp can see which steps belonged to this
            // waypoint. Clearing the flag makes the next step chain with an ASSOCIATE trigger.
            currentWPActions.add(missionAction)
            isActionFirstForCurrentWp = false
        }

        /**
         * Builds the oblique capture start action: a gimbal path shooting that cycles
         * through three roll positions. The matching stop action is added in [moveToNextWp].
         */
        private fun buildObliqueCaptureActionStart(
            series: MissionAction.CameraTriggerByTime,
            obliqueCaptureRoll: Int,
            waypointTrigger: WaypointTrigger,
        ): WaypointV2Action {
            // The series delay is split across three gimbal positions, each spending half of its
            // share moving and half staying. Example: delay 3 gives 1 per position, that is 0.5
            // running and 0.5 stay.
            val singlePhotoDelay = series.delay/3
            val builder = WaypointGimbalPathShooting.Builder()
            val listPointInfo: MutableList<WaypointGimbalPathPointInfo> = ArrayList()
            // All three points keep pitch -90 and yaw 0, while roll goes 0, then
            // +obliqueCaptureRoll, then -obliqueCaptureRoll. The points are cycled in UNLIMITED
            // mode, the same mode the stop action names.
            builder.pathShootingType(GimbalPathShootingType.START_PATH_SHOOTING)
            // Path information 0
            listPointInfo.add(
                WaypointGimbalPathPointInfo.Builder()
                    .runningTime(singlePhotoDelay/2).stayTime(singlePhotoDelay/2).eulerPitch(-90.0f).eulerRoll(0.0f).eulerYaw(0.0f)
                    .build()
            )
            // Path information 1
            listPointInfo.add(
                WaypointGimbalPathPointInfo.Builder()
                    .runningTime(singlePhotoDelay/2).stayTime(singlePhotoDelay/2).eulerPitch(-90.0f).eulerRoll(obliqueCaptureRoll.toFloat()).eulerYaw(0.0f)
                    .build()
            )
            // Path information 2
            listPointInfo.add(
                WaypointGimbalPathPointInfo.Builder()
                    .runningTime(singlePhotoDelay/2).stayTime(singlePhotoDelay/2).eulerPitch(-90.0f).eulerRoll(-obliqueCaptureRoll.toFloat()).eulerYaw(0.0f)
                    .build()
            )
            builder.startPathShooting(
                WaypointGimbalStartPathShootingParam.Builder()
                    .pathCycleMode(GimbalPathCycleMode.UNLIMITED)
                    .pointInfo(listPointInfo)
                    .pointNum(listPointInfo.size)
                    .build()
            )

            // Second: build a single GIMBAL_ACTION
            val actuator = WaypointActuator.Builder()
                .setActuatorType(ActionActuatorType.GIMBAL)
                .setGimbalActuatorParam(
                    WaypointGimbalActuatorParam.Builder()
                        .pathShooting(builder.build())
                        .operationType(GimbalOperationType.PATH_SHOOTING)
                        .build()
                )
                .build()

            // actionID advances but lastActionID does not, so the next chained step associates
            // with the action added before this one.
            val action = WaypointV2Action.Builder()
                .setActionID(actionID++)
                .setTrigger(waypointTrigger)
                .setActuator(actuator)
                .build()

            return action
        }

        /**
         * Called from moveToNextWp right after the first-action flag is set, so its trigger is
         * REACH_POINT on the waypoint being closed, because wpIndex is only incremented
         * afterwards. On that path includeWait has no effect.
         */
        private fun buildObliqueCaptureActionStop(): WaypointV2Action {

            // first: build a trigger of the GIMBAL_ACTION
            val action_trigger = buildWaypointTrigger(includeWait = false)

            // Second: build a single GIMBAL_ACTION
            val builder = WaypointGimbalPathShooting.Builder()
            builder.pathShootingType(GimbalPathShootingType.STOP_PATH_SHOOTING)
            builder.stopPathShooting(
                WaypointGimbalStopPathShootingParam.Builder()
                    .pathCycleMode(GimbalPathCycleMode.UNLIMITED).build()
            )

            val actuator = WaypointActuator.Builder()
                .setActuatorType(ActionActuatorType.GIMBAL)
                .setGimbalActuatorParam(
                    WaypointGimbalActuatorParam.Builder()
                        .pathShooting(builder.build())
                        .operationType(GimbalOperationType.PATH_SHOOTING)
                        .build()
                )
                .build()

            val action = WaypointV2Action.Builder()
                .setActionID(actionID++)
                .setTrigger(action_trigger)
                .setActuator(actuator)
                .build()

            return action
        }

        /**
         * Takes a single photo every singleShotDelay, using a TIME interval that starts at the
         * current waypoint.
         */
        private fun buildCameraTimeSeriesAction(singleShotDelay: Float): WaypointV2Action {
            val action_trigger =
                WaypointTrigger.Builder()
                    .setTriggerType(ActionTriggerType.SIMPLE_INTERVAL)
                    .setIntervalTriggerParam(
                        WaypointIntervalTriggerParam.Builder()
                            .setInterval(singleShotDelay)
                            .setStartIndex(wpIndex)
                            .setType(ActionIntervalType.TIME)
                            .build()
                    ).build()

            // second: build a CAMERA_ACTION of shooting single photo
            val actuator = WaypointActuator.Builder()
                .setActuatorType(ActionActuatorType.CAMERA)
                .setCameraActuatorParam(
                    WaypointCameraActuatorParam.Builder()
                        .setCameraOperationType(CameraOperationType.SHOOT_SINGLE_PHOTO)
                        .build()
                ).build()

            val action = WaypointV2Action.Builder()
                .setActionID(actionID++)
                .setTrigger(action_trigger)
                .setActuator(actuator)
                .build()
            return action
        }

        /**
         * Gives REACH_POINT on wpIndex for a waypoint's first action. Otherwise it gives ASSOCIATE
         * after lastActionID with the pending wait, which is then consumed. includeWait = false
         * builds a zero-wait link and keeps the sum for later.
         */
        private fun buildWaypointTrigger(includeWait: Boolean = true): WaypointTrigger =
            if (isActionFirstForCurrentWp) {

                WaypointTrigger.Builder().apply {
                    setTriggerType(ActionTriggerType.REACH_POINT)
                    setReachPointParam(
                        WaypointReachPointTriggerParam.Builder()
                            .setStartIndex(wpIndex)
                            .setAutoTerminateCount(0)
                            .build()
                    ).build()
                }.build()
            } else {

                val waitTime = if (includeWait) waitTimeSec else 0f
                val trigger = WaypointTrigger.Builder()
                    .setTriggerType(ActionTriggerType.ASSOCIATE)
                    .setAssociateParam(
                        WaypointV2AssociateTriggerParam.Builder()
                            .setAssociateActionID(lastActionID)
                            .setAssociateType(AssociatedTimingType.AFTER_FINISHED)
                            .setWaitingTime(waitTime)
                            .build()
                    ).build()

                // Reset only when the wait was used, so a zero-wait trigger does not swallow
                // pending Wait time.
                if (includeWait) waitTimeSec = 0f

                trigger
            }

        /**
         * Builds a START_STOP_FLY action: start = false stops flight and start = true resumes it.
         * The trigger follows the same rule as buildWaypointTrigger and always consumes the wait.
         * This method sets lastActionID and clears the first flag itself, so a stop added right
         * after moveToNextWp takes the REACH_POINT trigger and everything after it chains.
         */
        fun addStartStopAction(start: Boolean) {
            val trigger =
                if (isActionFirstForCurrentWp) {
                    WaypointTrigger.Builder()
                        .setTriggerType(ActionTriggerType.REACH_POINT)
                        .setReachPointParam(
                            WaypointReachPointTriggerParam.Builder()
                                .setStartIndex(wpIndex)
                                .setAutoTerminateCount(0)
                                .build()
                        )
                        .build()
                } else {
                    val trigger = WaypointTrigger.Builder()
                        .setTriggerType(ActionTriggerType.ASSOCIATE)
                        .setAssociateParam(
                            WaypointV2AssociateTriggerParam.Builder()
                                .setAssociateActionID(lastActionID)
                                .setAssociateType(AssociatedTimingType.AFTER_FINISHED)
                                .setWaitingTime(waitTimeSec)
                                .build()
                        ).build()
                    waitTimeSec = 0f
                    trigger
                }

            val mainRotorParams = WaypointAircraftControlStartStopFlyParam.Builder()
                .setStartFly(start)
                .build()

            val actuator = WaypointActuator.Builder()
                .setActuatorType(ActionActuatorType.AIRCRAFT_CONTROL)
                .setAircraftControlActuatorParam(
                    WaypointAircraftControlParam.Builder()
                        .setAircraftControlType(AircraftControlType.START_STOP_FLY)
                        .setFlyControlParam(mainRotorParams)
                        .build()
                )
                .build()

            val action = WaypointV2Action.Builder()
                .setActionID(actionID++)
                .setActuator(actuator)
                .setTrigger(trigger)
                .build()

            lastActionID = (actionID - 1)
            isActionFirstForCurrentWp = false
            waypointV2ActionList.add(action)
        }

        /**
         * Advances once more only while wpIndex is short of the last waypoint. Example:
         * targetWpCount 3 with wpIndex 1 gives one more moveToNextWp, which can still add an
         * oblique stop; with wpIndex 2 nothing changes.
         */
        fun build(): List<WaypointV2Action> {
            if (wpIndex + 1 < targetWpCount) { // start with wpIndex 0, index from 0
                moveToNextWp()
            }
            return waypointV2ActionList
        }

        /**
         * Closes the waypoint whose steps are in currentWPActions and opens the next one. With
         * oblique capture on, a series started at one waypoint gets its stop when the following
         * waypoint being closed has no time-triggered step. Example: series at waypoint 0 and none
         * at 1 gives a stop with REACH_POINT on index 1.
         */
        fun moveToNextWp() {
            // Set first so that the oblique stop built below gets a REACH_POINT trigger rather
            // than an ASSOCIATE one.
            isActionFirstForCurrentWp = true

            val prevCameraTime = prevWPActions.findLast { it is MissionAction.CameraTriggerByTime }
            val curCameraTime = currentWPActions.findLast { it is MissionAction.CameraTriggerByTime }

            if (curCameraTime !is MissionAction.CameraTriggerByTime
                && prevCameraTime is MissionAction.CameraTriggerByTime
                && isObliqueCaptureEnabled
            ) {
                // only stop when the current waypoint has no CAMERA_ACTION_TIME at all, not before a new CAMERA_ACTION_TIME
                waypointV2ActionList.add(buildObliqueCaptureActionStop())
            }

            // Copied because currentWPActions is cleared and reused for the next waypoint.
            prevWPActions = currentWPActions.toList()
            currentWPActions.clear()

            // Incremented last, so everything built above still refers to the waypoint being
            // closed.
            wpIndex += 1
        }

    }

}
