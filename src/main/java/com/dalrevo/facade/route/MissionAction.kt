package com.dalrevo.facade.route

import kotlinx.serialization.Serializable

/**
 * Subclasses are encoded polymorphically with their serial name as the type discriminator, so
 * renaming or moving a subclass changes the encoded form.
 */
@Serializable
sealed class MissionAction {
    @Serializable
    data object Takeoff : MissionAction()

    @Serializable
    data object Drop : MissionAction()

    /**
     * @param distance Distance in meters
     * @param delay Delay for camera action in seconds
     * @param count Count of repeat trigger
     */
    @Serializable
    data class CameraTriggerByDistance(
        val distance: Float,
        val delay: Float,
        val count: Int,
    ) : MissionAction()

    /**
     * @param time Time interval in seconds
     * @param delay Delay for camera action in seconds
     * @param count Count of repeat trigger
     */
    @Serializable
    data class CameraTriggerByTime(
        val time: Float,
        val delay: Float,
        val count: Int,
    ) : MissionAction()

    @Serializable
    data class PayloadControl(
        val tilt: Float?,
        val roll: Float?,
        val yaw: Float?,
        val zoomLevel: Float?,
    ) : MissionAction()

    @Serializable
    sealed class Poi : MissionAction() {
        @Serializable
        data class SetPoi(val location: Location) : Poi()

        @Serializable
        data object ResetPoi : Poi()
    }

    /**
     * @param heading Heading of vehicle in destination position
     */
    @Serializable
    data class SetHeading(val heading: Float) : MissionAction()

    /**
     * @param speed Vertical speed in m/s
     */
    @Serializable
    data class Land(val speed: Float) : MissionAction()

    /**
     * @param time Time in seconds
     */
    @Serializable
    data class Wait(val time: Float) : MissionAction()

    /**
     * @param times Count of repeat calibration
     * @param distance Distance of before/after calibration
     */
    @Serializable
    data class LidarCalibration(
        val direction: Direction,
        val times: Int,
        val distance: Double,
    ) : MissionAction() {
        enum class Direction {
            Backward,
            Forward
        }

        /**
         * True only for Forward with exactly ROUTE_CALIBRATION_TIMES repeats. A Forward
         * calibration with any other count is neither a start nor an end.
         */
        val isStartRouteCalibration: Boolean =
            direction == Direction.Forward && times == ROUTE_CALIBRATION_TIMES

        /**
         * Mirror of the start check: Backward with exactly ROUTE_CALIBRATION_TIMES repeats.
         */
        val isEndRouteCalibration: Boolean =
            direction == Direction.Backward && times == ROUTE_CALIBRATION_TIMES
    }

    @Serializable
    sealed class LidarControl : MissionAction() {
        @Serializable
        data object StartRecord : LidarControl()

        @Serializable
        data object StopRecord : LidarControl()
    }

    @Serializable
    data class CameraTrigger(
        val cameraTriggerState: State
    ) : MissionAction() {
        /**
         * Constants are encoded by name, so renaming one breaks decoding of previously encoded
         * data.
         */
        @Serializable
        enum class State {
            On,
            Off,
            SinglePhoto,
            SerialPhoto,
        }
    }

    /**
     * @param location Destination position
     * @param groundElevation Ground elevation at MISSION_ITEM
     * @param turnType Path entry type
     * @param cornerRadius Corner radius for arc in Corner turn type
     * @param speed Speed to the position
     */
    @Serializable
    data class Move(
        val location: Location,
        val groundElevation: Double,
        val turnType: TurnType,
        val cornerRadius: Double?,
        val followTerrain: Boolean,
        val speed: Speed,
        val phantom: Boolean = false,
    ) : MissionAction()

    companion object {
        /**
         * Repeat count that marks a calibration as a route start or end. Changing it reclassifies
         * existing calibrations.
         */
        private const val ROUTE_CALIBRATION_TIMES = 3
    }
}
