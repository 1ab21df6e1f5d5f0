/*
 * Translates a sequence of MissionAction steps, grouped by waypoint, into DJI Waypoint V2 actions.
 * Each action gets the next ID in creation order. The caller runs moveToNextWp before each
 * waypoint's steps (wpIndex starts at -1), then addAction or addStartStopAction for each step, and
 * finally build. The first step at a waypoint fires on reaching it. Later steps are chained to the
 * last anchoring action with AFTER_FINISHED timing, using accumulated Wait time as the delay.
 * Interval photo steps carry their own time or distance triggers, and moveToNextWp appends a
 * gimbal path-shooting stop when an oblique capture series ends.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.mission

import com.selsadex.kotlin.math.toPlusMinus180
import com.dalrevo.facade.route.MissionAction

import dji.common.gimbal.Rotation
import dji.common.gimbal.RotationMode
import dji.common.mission.waypointv2.Action.ActionTypes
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

/**
 * targetWpCount is read only by build, to decide whether one more moveToNextWp is needed before
 * returning.
 */
class DjiWaypointV2ActionBuilder(
    private val targetWpCount: Int
) {
    /**
     * Index of the waypoint the next steps belong to; used as the start index of reach-point and
     * interval triggers, and -1 until the first moveToNextWp.
     */
    private var wpIndex = -1

    /**
     * ID that the next ASSOCIATE trigger waits on. Only camera trigger, heading, gimbal rotation,
     * lidar and start/stop actions update it; interval photo and oblique-capture actions take IDs
     * but never become the anchor.
     */
    private var lastActionID = 0
    /**
     * Next ID to hand out; every built action takes it with actionID++, so IDs start at 0 and
     * don't repeat within one builder.
     */
    private var actionID = 0
    /**
     * Seconds summed from Wait steps, used as the waiting time of the next chained trigger that
     * consumes waits and then reset to 0.
     */
    private var waitTimeSec = 0.0f
    /**
     * Chooses REACH_POINT over ASSOCIATE triggers; set by moveToNextWp and cleared by the first
     * step added afterwards, including a Wait.
     */
    private var isActionFirstForCurrentWp = true

    /**
     * When true, CameraTriggerByTime starts a gimbal path-shooting cycle instead of time-interval
     * photos, and moveToNextWp stops that cycle once the series ends.
     */
    private var isObliqueCaptureEnabled = false
    /**
     * Roll used by the oblique path points, which take 0, +this and -this in turn.
     */
    private var obliqueCaptureRollDeg = 0

    /**
     * Every step added at the current waypoint, Wait steps included; moveToNextWp snapshots it
     * into prevWPActions and clears it.
     */
    private var currentWPActions = mutableListOf<MissionAction>()
    /**
     * The previous waypoint's steps, compared with the current ones in moveToNextWp to detect an
     * oblique series that just ended.
     */
    private var prevWPActions = emptyList<MissionAction>()


    /**
     * Output in creation order; build returns this list itself.
     */
    private var waypointV2ActionList = mutableListOf<WaypointV2Action>()

    /**
     * Converts one step into at most one action for the current waypoint. Wait only adds time, and
     * unsupported types throw before the step is recorded or the first-step flag changes.
     */
    fun addAction(missionAction: MissionAction) {
        // Built before dispatch, while isActionFirstForCurrentWp still describes this step.
        // addWait is false for Wait, distance photos and non-oblique time photos, which discard
        // this trigger, so the pending wait isn't consumed and stays for the next chained step.
        val waypointTrigger = buildWaypointTrigger(
            missionAction !is MissionAction.Wait &&
                missionAction !is MissionAction.CameraTriggerByDistance &&
                !(missionAction is MissionAction.CameraTriggerByTime && !isObliqueCaptureEnabled)
        )

        when (missionAction) {
            is MissionAction.Wait -> {
                // Example: Wait(2), Wait(3), then a photo gives the photo a 5 s waiting time after
                // the anchor action finishes, provided it isn't the waypoint's first step.
                waitTimeSec += missionAction.time
            }

            is MissionAction.CameraTrigger -> {
                // Every supported state builds one camera action with the shared trigger; only the
                // camera operation differs.
                when (missionAction.cameraTriggerState) {
                    MissionAction.CameraTrigger.State.SinglePhoto -> {
                        val actuator = WaypointActuator.Builder()
                            .setActuatorType(ActionTypes.ActionActuatorType.CAMERA)
                            .setCameraActuatorParam(
                                WaypointCameraActuatorParam.Builder()
                                    .setCameraOperationType(ActionTypes.CameraOperationType.SHOOT_SINGLE_PHOTO)
                                    .build()
                            )
                            .build()


                        val action = WaypointV2Action.Builder()
                            .setActionID(actionID++)
                            .setActuator(actuator)
                            .setTrigger(waypointTrigger)
                            .build()

                        waypointV2ActionList.add(action)
                    }

                    MissionAction.CameraTrigger.State.On -> {
                        val actuator = WaypointActuator.Builder()
                            .setActuatorType(ActionTypes.ActionActuatorType.CAMERA)
                            .setCameraActuatorParam(
                                WaypointCameraActuatorParam.Builder()
                                    .setCameraOperationType(ActionTypes.CameraOperationType.START_RECORD_VIDEO)
                                    .build()
                            )
                            .build()


                        val action = WaypointV2Action.Builder()
                            .setActionID(actionID++)
                            .setActuator(actuator)
                            .setTrigger(waypointTrigger)
                            .build()

                        waypointV2ActionList.add(action)
                    }

                    MissionAction.CameraTrigger.State.Off -> {
                        val actuator = WaypointActuator.Builder()
                            .setActuatorType(ActionTypes.ActionActuatorType.CAMERA)
                            .setCameraActuatorParam(
                                WaypointCameraActuatorParam.Builder()
                                    .setCameraOperationType(ActionTypes.CameraOperationType.STOP_RECORD_VIDEO)
                                    .build()
                            )
                            .build()


                        val action = WaypointV2Action.Builder()
                            .setActionID(actionID++)
                            .setActuator(actuator)
                            .setTrigger(waypointTrigger)
                            .build()

                        waypointV2ActionList.add(action)
                    }

                    else -> throw IllegalArgumentException("Unknown CAMERA_TRIGGER type")
                }
                // Runs after whichever state branch built its action, making that camera action
                // the anchor for the next chained step.
                lastActionID = actionID - 1
            }

            is MissionAction.SetHeading -> {
                // heading is converted from radians to degrees before toPlusMinus180; for example
                // π/2 gives 90.
                val targetHeading =
                    toPlusMinus180(Math.toDegrees(missionAction.heading.toDouble()))
                // setRelative(false) makes the yaw an absolute heading rather than a turn by that
                // amount.
                val actuator = WaypointActuator.Builder()
                    .setActuatorType(ActionTypes.ActionActuatorType.AIRCRAFT_CONTROL)
                    .setAircraftControlActuatorParam(
                        WaypointAircraftControlParam.Builder()
                            .setAircraftControlType(ActionTypes.AircraftControlType.ROTATE_YAW)
                            .setRotateYawParam(
                                WaypointAircraftControlRotateYawParam.Builder()
                                    .setRelative(false)
                                    .setYawAngle(targetHeading.toFloat())
                                    .build()
                            ).build()
                    )
                    .build()
                val action = WaypointV2Action.Builder()
                    .setActionID(actionID++)
                    .setActuator(actuator)
                    .setTrigger(waypointTrigger)
                    .build()
                waypointV2ActionList.add(action)

                // The heading action becomes the anchor, so a following step waits until the turn
                // finishes.
                lastActionID = actionID - 1
            }

            is MissionAction.PayloadControl -> {
                // Absolute gimbal angles with a rotation time of 3.0; axes not set below are left
                // unset on this builder.
                val rotationBuilder = Rotation.Builder()
                    .mode(RotationMode.ABSOLUTE_ANGLE)
                    .time(3.0)

                // A null or NaN tilt is skipped. A tilt of 0.5 rad becomes a pitch of about
                // -28.6°.
                missionAction.tilt?.takeIf { !it.isNaN() }?.let {
                    // invert and convert to degrees
                    rotationBuilder.pitch(toPlusMinus180(Math.toDegrees(-it.toDouble())).toFloat())
                }
                // Roll and yaw are converted to degrees but, unlike tilt, aren't passed through
                // toPlusMinus180 or negated.
                missionAction.roll?.takeIf { !it.isNaN() }?.let {
                    rotationBuilder.roll(Math.toDegrees(it.toDouble()).toFloat())
                }
                missionAction.yaw?.takeIf { !it.isNaN() }?.let {
                    rotationBuilder.yaw(Math.toDegrees(it.toDouble()).toFloat())
                }
                val actuator = WaypointActuator.Builder()
                    .setActuatorType(ActionTypes.ActionActuatorType.GIMBAL)
                    .setGimbalActuatorParam(WaypointGimbalActuatorParam.Builder()
                        .operationType(ActionTypes.GimbalOperationType.ROTATE_GIMBAL)
                        .rotation(rotationBuilder.build())
                        .build())
                    .build()
                val action = WaypointV2Action.Builder()
                    .setActionID(actionID++)
                    .setActuator(actuator)
                    .setTrigger(waypointTrigger)
                    .build()
                waypointV2ActionList.add(action)

                // The gimbal rotation becomes the anchor for the next chained step.
                lastActionID = actionID - 1
            }

            is MissionAction.CameraTriggerByTime -> {
                // Neither branch updates lastActionID, so a step chained after a time series still
                // waits on the previous anchor.
                if (!isObliqueCaptureEnabled) {
                    // Interval photos starting at wpIndex; the shared trigger is ignored here.
                    val action = buildCameraTimeSeriesAction(missionAction.time)
                    waypointV2ActionList.add(action)
                } else {
                    // The path-shooting start uses the shared trigger, which for this case
                    // consumed any pending wait.
                    val action = buildObliqueCaptureActionStart(
                        missionAction,
                        obliqueCaptureRollDeg,
                        waypointTrigger
                    )
                    waypointV2ActionList.add(action)
                }
            }

            is MissionAction.CameraTriggerByDistance -> {
                // A single photo every missionAction.distance, counted from wpIndex; this trigger
                // replaces the shared one and the action isn't made the anchor.
                val trigger = WaypointTrigger.Builder()
                    .setTriggerType(ActionTypes.ActionTriggerType.SIMPLE_INTERVAL)
                    .setIntervalTriggerParam(
                        WaypointIntervalTriggerParam.Builder()
                            .setInterval(missionAction.distance)
                            .setStartIndex(wpIndex)
                            .setType(ActionTypes.ActionIntervalType.DISTANCE)
                            .build()
                    )
                    .build()
                val actuator = WaypointActuator.Builder()
                    .setActuatorType(ActionTypes.ActionActuatorType.CAMERA)
                    .setCameraActuatorParam(
                        WaypointCameraActuatorParam.Builder()
                            .setCameraOperationType(ActionTypes.CameraOperationType.SHOOT_SINGLE_PHOTO)
                            .build()
                    )
                    .build()
                val action = WaypointV2Action.Builder()
                    .setActionID(actionID++)
                    .setActuator(actuator)
                    .setTrigger(trigger)
                    .build()
                waypointV2ActionList.add(action)
            }

            is MissionAction.LidarControl -> {
                // The when covers both LidarControl subtypes and needs no else branch.
                val type = when (missionAction) {
                    is MissionAction.LidarControl.StartRecord -> {
                        ActionTypes.PointCloudRecordType.START_RECORD_POINT_CLOUD
                    }

                    is MissionAction.LidarControl.StopRecord -> {
                        ActionTypes.PointCloudRecordType.STOP_RECORD_POINT_CLOUD
                    }
                }
                val pointCloudRecordParam = WaypointPointCloudRecordActuatorParam.Builder()
                    .type(
                        type
                    )
                    .build()
                val actuator = WaypointActuator.Builder()
                    .setActuatorType(ActionTypes.ActionActuatorType.LIDAR)
                    .setLidarActuatorParam(
                        WaypointLidarActuatorParam.Builder()
                            .lidarOperationType(ActionTypes.LidarOperationType.RECORD_POINT_CLOUD)
                            .pointCloudRecordParam(pointCloudRecordParam)
                            .build()
                    )
                    .build()
                val action = WaypointV2Action.Builder()
                    .setActionID(actionID++)
                    .setTrigger(waypointTrigger)
                    .setActuator(actuator)
                    .build()
                waypointV2ActionList.add(action)

                // The lidar action becomes the anchor for the next chained step.
                lastActionID = actionID - 1
            }

            else -> {
                throw IllegalArgumentException("Unknown action type")
            }
        }

        // Recorded only after a successful conversion, so moveToNextWp sees this waypoint's
        // complete step list, Wait steps included.
        currentWPActions.add(missionAction)
        // Cleared even after a Wait, so a step that follows a leading Wait is chained by ASSOCIATE
        // to lastActionID instead of firing on arrival at the waypoint.
        isActionFirstForCurrentWp = false
    }

    /**
     * Builds a gimbal path-shooting start that repeats without limit over three straight-down
     * points (pitch -90) with roll 0, +obliqueCaptureRoll and -obliqueCaptureRoll.
     */
    private fun buildObliqueCaptureActionStart(
        series: MissionAction.CameraTriggerByTime,
        obliqueCaptureRoll: Int,
        waypointTrigger: WaypointTrigger
    ): WaypointV2Action {
        val shotsPerPass = 3
        // Each point gets sequenceTime/2 running and sequenceTime/2 staying, so a full three-point
        // cycle lasts series.delay. For example, delay 6 gives sequenceTime 2: 1 s running plus 1
        // s staying per point.
        val sequenceTime = series.delay / shotsPerPass

        val waypointGimbalPathShootingBuilder = WaypointGimbalPathShooting.Builder()

        val gimbalPathPointInfoList = mutableListOf<WaypointGimbalPathPointInfo>()

        waypointGimbalPathShootingBuilder.pathShootingType(ActionTypes.GimbalPathShootingType.START_PATH_SHOOTING)

        // Action 1
        val point1 = WaypointGimbalPathPointInfo.Builder()
            .runningTime(sequenceTime / 2)
            .stayTime(sequenceTime / 2)
            .eulerPitch(-90f)
            .eulerRoll(0f)
            .eulerYaw(0f)
            .build()
        gimbalPathPointInfoList.add(point1)

        // Action 2
        val point2 = WaypointGimbalPathPointInfo.Builder()
            .runningTime(sequenceTime / 2)
            .stayTime(sequenceTime / 2)
            .eulerPitch(-90f)
            .eulerRoll(obliqueCaptureRoll.toFloat())
            .eulerYaw(0f)
            .build()
        gimbalPathPointInfoList.add(point2)

        // Action 3
        val point3 = WaypointGimbalPathPointInfo.Builder()
            .runningTime(sequenceTime / 2)
            .stayTime(sequenceTime / 2)
            .eulerPitch(-90f)
            .eulerRoll((-obliqueCaptureRoll).toFloat())
            .eulerYaw(0f)
            .build()
        gimbalPathPointInfoList.add(point3)

        // pointNum is taken from the list so it always matches the number of points supplied.
        val startPathShooting = WaypointGimbalStartPathShootingParam.Builder()
            .pathCycleMode(ActionTypes.GimbalPathCycleMode.UNLIMITED)
            .pointInfo(gimbalPathPointInfoList)
            .pointNum(gimbalPathPointInfoList.size)
            .build()

        waypointGimbalPathShootingBuilder.startPathShooting(startPathShooting)
        val actuator = WaypointActuator.Builder()
            .setActuatorType(ActionTypes.ActionActuatorType.GIMBAL)
            .setGimbalActuatorParam(
                WaypointGimbalActuatorParam.Builder()
                    .pathShooting(waypointGimbalPathShootingBuilder.build())
                    .operationType(ActionTypes.GimbalOperationType.PATH_SHOOTING)
                    .build()
            ).build()
        // Takes a new ID, but the caller doesn't update lastActionID, so this action never becomes
        // an anchor.
        return WaypointV2Action.Builder()
            .setActionID(actionID++)
            .setActuator(actuator)
            .setTrigger(waypointTrigger)
            .build()
    }

    /**
     * Stops the path-shooting cycle. moveToNextWp sets isActionFirstForCurrentWp just before
     * calling this, so the trigger is REACH_POINT at the waypoint being left; addWait has no
     * effect in that branch.
     */
    private fun buildObliqueCaptureActionStop(): WaypointV2Action {
        val waypointTrigger = buildWaypointTrigger(false)

        val waypointGimbalPathShootingBuilder = WaypointGimbalPathShooting.Builder()
        waypointGimbalPathShootingBuilder.pathShootingType(ActionTypes.GimbalPathShootingType.STOP_PATH_SHOOTING)
        val stopPathShooting = WaypointGimbalStopPathShootingParam.Builder()
            .pathCycleMode(ActionTypes.GimbalPathCycleMode.UNLIMITED)
            .build()

        waypointGimbalPathShootingBuilder.stopPathShooting(stopPathShooting)

        val actuator = WaypointActuator.Builder()
            .setActuatorType(ActionTypes.ActionActuatorType.GIMBAL)
            .setGimbalActuatorParam(
                WaypointGimbalActuatorParam.Builder()
                    .pathShooting(waypointGimbalPathShootingBuilder.build())
                    .operationType(ActionTypes.GimbalOperationType.PATH_SHOOTING)
                    .build()
            ).build()
        return WaypointV2Action.Builder()
            .setActionID(actionID++)
            .setTrigger(waypointTrigger)
            .setActuator(actuator)
            .build()
    }

    /**
     * Single photos every singleShotDelay, starting at wpIndex and driven by time rather than by
     * other actions.
     */
    private fun buildCameraTimeSeriesAction(singleShotDelay: Float): WaypointV2Action {
        val trigger = WaypointTrigger.Builder()
            .setTriggerType(ActionTypes.ActionTriggerType.SIMPLE_INTERVAL)
            .setIntervalTriggerParam(
                WaypointIntervalTriggerParam.Builder()
                    .setInterval(singleShotDelay)
                    .setStartIndex(wpIndex)
                    .setType(ActionTypes.ActionIntervalType.TIME)
                    .build()
            )
            .build()
        val actuator = WaypointActuator.Builder()
            .setActuatorType(ActionTypes.ActionActuatorType.CAMERA)
            .setCameraActuatorParam(
                WaypointCameraActuatorParam.Builder()
                    .setCameraOperationType(ActionTypes.CameraOperationType.SHOOT_SINGLE_PHOTO)
                    .build()
            )
            .build()
        return WaypointV2Action.Builder()
            .setActionID(actionID++)
            .setTrigger(trigger)
            .setActuator(actuator)
            .build()
    }

    /**
     * For a waypoint's first step, returns a REACH_POINT trigger at wpIndex with auto-terminate
     * count 0. A pending wait there is neither used nor cleared and carries to the next chained
     * step. Otherwise it returns an ASSOCIATE trigger that starts after lastActionID finishes,
     * using waitTimeSec when addWait is set and 0 when not.
     */
    private fun buildWaypointTrigger(addWait: Boolean = true): WaypointTrigger {
        val waypointTrigger: WaypointTrigger = if (isActionFirstForCurrentWp) {
            WaypointTrigger.Builder()
                .setTriggerType(ActionTypes.ActionTriggerType.REACH_POINT)
                .setReachPointParam(
                    WaypointReachPointTriggerParam.Builder()
                        .setStartIndex(wpIndex)
                        .setAutoTerminateCount(0)
                        .build()
                ).build()
        } else {
            WaypointTrigger.Builder()
                .setTriggerType(ActionTypes.ActionTriggerType.ASSOCIATE)
                .setAssociateParam(
                    WaypointV2AssociateTriggerParam.Builder()
                        .setAssociateActionID(lastActionID)
                        .setAssociateType(ActionTypes.AssociatedTimingType.AFTER_FINISHED)
                        .setWaitingTime(if (addWait) waitTimeSec else 0f)
                        .build()
                ).build().apply {
                    // The reset runs after the builder has read waitTimeSec, so the accumulated
                    // wait is passed on first and then cleared.
                    if (addWait) waitTimeSec = 0f
                }
        }
        return waypointTrigger
    }

    /**
     * Adds an aircraft start/stop-fly action, picking its trigger the same way as
     * buildWaypointTrigger(true). It becomes the anchor but isn't added to currentWPActions, so
     * oblique-stop detection doesn't see it.
     */
    fun addStartStopAction(start: Boolean) {
        var waypointTrigger: WaypointTrigger

        if (isActionFirstForCurrentWp) {
            waypointTrigger = WaypointTrigger.Builder()
                .setTriggerType(ActionTypes.ActionTriggerType.REACH_POINT)
                .setReachPointParam(
                    WaypointReachPointTriggerParam.Builder()
                        .setStartIndex(wpIndex)
                        .setAutoTerminateCount(0)
                        .build()
                ).build()
        } else {
            waypointTrigger = WaypointTrigger.Builder()
                .setTriggerType(ActionTypes.ActionTriggerType.ASSOCIATE)
                .setAssociateParam(
                    WaypointV2AssociateTriggerParam.Builder()
                        .setAssociateActionID(lastActionID)
                        .setAssociateType(ActionTypes.AssociatedTimingType.AFTER_FINISHED)
                        .setWaitingTime(waitTimeSec)
                        .build()
                ).build()
            // Reset only on the chained path; on arrival a pending wait is kept for a later step.
            waitTimeSec = 0f
        }
        val actuator = WaypointActuator.Builder()
            .setActuatorType(ActionTypes.ActionActuatorType.AIRCRAFT_CONTROL)
            .setAircraftControlActuatorParam(
                WaypointAircraftControlParam.Builder()
                    .setAircraftControlType(ActionTypes.AircraftControlType.START_STOP_FLY)
                    .setFlyControlParam(
                        WaypointAircraftControlStartStopFlyParam.Builder()
                            .setStartFly(start)
                            .build()
                    )
                    .build()
            )
            .build()
        val action = WaypointV2Action.Builder()
            .setActionID(actionID++)
            .setActuator(actuator)
            .setTrigger(waypointTrigger)
            .build()

        // Set before any later trigger is built, so following steps wait until this start/stop
        // action finishes.
        lastActionID = actionID - 1
        isActionFirstForCurrentWp = false
        waypointV2ActionList.add(action)
    }

    /**
     * Calls moveToNextWp once more only while wpIndex + 1 < targetWpCount. For example, with
     * targetWpCount 5 and wpIndex 3, one call runs (possibly appending an oblique stop) and
     * wpIndex becomes 4; at wpIndex 4 nothing runs.
     */
    fun build(): List<WaypointV2Action> {
        if (wpIndex + 1 < targetWpCount) {
            moveToNextWp()
        }
        // The builder's own mutable list is returned, so later calls on this builder would change
        // it.
        return waypointV2ActionList
    }

    /**
     * Closes the current waypoint and advances wpIndex; the first call happens before any step,
     * when both step lists are empty and no stop can be emitted.
     */
    fun moveToNextWp() {
        // Set before the stop check so a stop action fires on reaching the waypoint being left
        // instead of chaining to the previous anchor.
        isActionFirstForCurrentWp = true

        val prevAction = prevWPActions.lastOrNull { it is MissionAction.CameraTriggerByTime }
        val currentAction = currentWPActions.lastOrNull { it is MissionAction.CameraTriggerByTime }

        // A stop is appended only when oblique capture is on, the previous waypoint had a
        // CameraTriggerByTime and the current one has none, so it fires at the first waypoint
        // after a series; waypoints that keep a time trigger add nothing.
        if (currentAction !is MissionAction.CameraTriggerByTime &&
            prevAction is MissionAction.CameraTriggerByTime && isObliqueCaptureEnabled) {
            val stopAction = buildObliqueCaptureActionStop()
            waypointV2ActionList.add(stopAction)
        }

        // toList makes a new list, so the clear below doesn't empty prevWPActions.
        prevWPActions = currentWPActions.toList()
        currentWPActions.clear()
        // Incremented last so the stop action above still uses the index of the waypoint being
        // left.
        wpIndex++
    }
}
