/*
 * Defines the contract for aircraft missions stored in several file formats. A mission exposes its
 * format, identity, path and transformations, writes itself through writeTo, and is read back
 * through its deserializer. Missions are assembled with a fluent Builder. Each nested builder
 * configures one kind of step, and its build() returns the parent builder so that calls keep
 * chaining. The chain ends with Builder.build(), where the caller chooses the concrete mission
 * type.
 */
package com.dalrevo.facade.vehicle.route

import com.dalrevo.facade.route.Failsafe
import com.dalrevo.facade.route.Location
import com.dalrevo.facade.route.PayloadConfiguration
import com.dalrevo.facade.route.Speed
import com.dalrevo.facade.spatial.ReferenceSystem
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID

/**
 * A mission in one of the aircraft formats; each aircraft integration implements its own.
 */
interface AircraftMission {
    /**
     * Selects the serialization used by writeTo; its fileExtension gives the matching file suffix.
     */
    val format: Format
    val id: Int
    val name: String
    val path: Path

    val transformations: Set<Transformation>

    /**
     * Held on an instance, so a mission of the right kind is needed to obtain a reader that yields
     * new missions.
     */
    val deserializer: Deserializer

    interface Deserializer {
        fun deserialize(inputStream: InputStream): AircraftMission
    }

    /**
     * Each extension includes its leading dot, for example Wpml pairs with ".kmz", so it can be
     * appended directly to a base file name.
     */
    enum class Format(val fileExtension: String) {
        Wpml(".kmz"),
        DjiWaypointMissionJson(".dji"),
        DjiWaypointMissionV2Json(".djiv2"),
        Skyhub(".skyr");
    }

    /**
     * The stream is requested through a callback that receives a Format, so the caller opens the
     * destination only when writing happens and can name it after that format's extension.
     */
    fun writeTo(lazyOutput: (Format) -> OutputStream)

    interface Builder {
        fun id(id: Int): Builder

        fun ucsId(ucsId: Int): Builder
        fun name(name: String): Builder
        fun guid(guid: UUID): Builder

        fun relativeTo(relativeTo: ReferenceSystem): Builder

        fun safeAltitude(safeAltitude: Double?): Builder

        // Opens a MoveBuilder whose build() hands control back to this Builder, so one move step
        // is configured between move() and that build().
        fun move(): MoveBuilder

        fun setHeading(heading: Float): Builder

        fun setPoi(location: Location): Builder
        fun resetPoi(): Builder

        fun wait(time: Float): Builder

        fun takeoff(): Builder
        fun takeoffAltitude(takeoffAltitude: Double?): Builder
        fun takeoffPointAltitudeCorrection(takeoffAltitudePointCorrection: Double?): Builder

        fun land(speed: Float): Builder

        fun drop(): Builder

        fun startLidarRecord(): Builder
        fun stopLidarRecord(): Builder

        fun lidarCalibrationBuilder(): LidarCalibrationBuilder
        fun cameraTriggerStateBuilder(): CameraTriggerStateBuilder
        fun cameraTriggerByTimeBuilder(): CameraTriggerByTimeBuilder
        fun cameraTriggerByDistanceBuilder(): CameraTriggerByDistanceBuilder
        fun payloadControlBuilder(): PayloadControlBuilder
        fun payloadConfiguration(payloadConfiguration: PayloadConfiguration?): Builder
        fun payload(payload: Payload?): Builder

        fun initialSpeed(initialSpeed: Double): Builder
        fun estimatedFlightTime(estimatedFlightTime: Double): Builder
        fun estimatedFlightDistance(estimatedFlightDistance: Double): Builder

        fun failsafe(failsafe: Failsafe): Builder

        fun actionsMap(actionsMap: Map<Int, Int>): Builder

        fun altitudeOrigin(altitudeOrigin: Double): Builder

        // T is chosen at the call site, so it must be stated explicitly or inferred from the
        // assignment target.
        fun <T: AircraftMission> build(): T


        // Its build() returns to MoveBuilder rather than Builder, so a spline move reads
        // move().turnType().spline().build().build() before chaining continues on Builder.
        interface TurnTypeBuilder {
            fun straight(): TurnTypeBuilder
            fun spline(): TurnTypeBuilder
            fun stopAndTurn(): TurnTypeBuilder
            fun bankTurn(): TurnTypeBuilder

            fun build(): MoveBuilder
        }

        interface MoveBuilder {
            fun to(location: Location): MoveBuilder

            fun speed(speed: Speed): MoveBuilder
            fun withFollowTerrain(): MoveBuilder
            fun groundElevation(groundElevation: Double): MoveBuilder
            /**
             * Accepts null, unlike the other MoveBuilder setters.
             */
            fun cornerRadius(radius: Double?): MoveBuilder

            fun turnType(): TurnTypeBuilder

            fun build(): Builder
        }

        // Each switch returns the same builder, so on/off and single/serial can be combined before
        // build().
        interface CameraTriggerStateBuilder {
            fun on(): CameraTriggerStateBuilder
            fun off(): CameraTriggerStateBuilder
            fun singlePhoto(): CameraTriggerStateBuilder
            fun serialPhoto(): CameraTriggerStateBuilder

            fun build(): Builder
        }

        // Shares delay and count with the distance variant and differs only in spacing triggers by
        // time.
        interface CameraTriggerByTimeBuilder {
            fun delay(delay: Float): CameraTriggerByTimeBuilder
            fun count(count: Int): CameraTriggerByTimeBuilder
            fun time(time: Float): CameraTriggerByTimeBuilder

            fun build(): Builder
        }

        interface CameraTriggerByDistanceBuilder {
            fun delay(delay: Float): CameraTriggerByDistanceBuilder
            fun count(count: Int): CameraTriggerByDistanceBuilder
            fun distance(distance: Float): CameraTriggerByDistanceBuilder

            fun build(): Builder
        }

        interface PayloadControlBuilder {
            fun zoomLevel(zoomLevel: Float): PayloadControlBuilder
            fun roll(roll: Float): PayloadControlBuilder
            fun tilt(tilt: Float): PayloadControlBuilder
            fun yaw(yaw: Float): PayloadControlBuilder

            fun build(): Builder
        }

        interface LidarCalibrationBuilder {
            fun times(times: Int): LidarCalibrationBuilder
            fun distance(distance: Double): LidarCalibrationBuilder
            fun forward(): LidarCalibrationBuilder
            fun backward(): LidarCalibrationBuilder

            fun build(): Builder
        }
    }
}
