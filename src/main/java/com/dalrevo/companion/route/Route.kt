/*
 * Holds a serializable flight route: fixed settings come in through the constructor, while the
 * ordered mission actions live in a separate list that is not serialized and must be filled
 * through setAllMissionActions after construction or decoding. The terrain-following flag and
 * bounding box are recomputed from the Move actions on every read. The hand-written copy, equals
 * and hashCode carry the mission actions along with the constructor fields, so a fresh copy equals
 * its source until either route's actions are replaced.
 */
package com.dalrevo.companion.route

import com.selsadex.kotlin.serialization.UUIDSerializer
import com.dalrevo.facade.route.Failsafe
import com.dalrevo.facade.route.Location
import com.dalrevo.facade.route.MissionAction
import com.dalrevo.facade.route.Payload
import com.dalrevo.facade.spatial.ReferenceSystem
import java.util.UUID
import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ucs.vsm.sdk.model.VehiclePlatform

@Serializable
class Route(
    @Serializable(with = UUIDSerializer::class)
    val guid: UUID,
    val ucsId: Int,
    val name: String,
    val creationTime: LocalDateTime,
    val vehiclePlatform: VehiclePlatform,
    val payload: Payload?,
    val failsafe: Failsafe,
    val initialSpeed: Double,
    val takeoffAltitude: Double?,
    val safeAltitude: Double?,
    val takeoffPointAltitudeCorrection: Double,
    val estimatedFlightDistance: Double,
    val estimatedFlightTime: Double,
    val mission: Mission?,
    val modificationUuid: String,
    val relativeTo: ReferenceSystem,
) {
    /**
     * Marked transient, so kotlinx serialization skips it and a decoded route starts with an empty
     * list until setAllMissionActions is called.
     */
    @Transient
    private val _missionActions: MutableList<MissionAction> = ArrayList()
    /**
     * Each read returns a fresh snapshot, so callers cannot change the route's actions through it,
     * and a list already taken does not see later replacements.
     */
    val missionActions: List<MissionAction>
        get() = _missionActions.toList()

    // True when two consecutive moves follow the terrain, or the last move does.
    val isTTF: Boolean
        get() {
            // Only Move actions count, so a non-move action between two moves does not break a
            // pair.
            val moves = _missionActions.filterIsInstance<MissionAction.Move>()
            if (moves.isEmpty()) return false
            var previousFollowsTerrain = false
            for (move in moves) {
                if (!move.followTerrain) {
                    previousFollowsTerrain = false
                    continue
                }
                if (previousFollowsTerrain) return true
                previousFollowsTerrain = true
            }
            // Reached only when no pair was found, so for follow flags [true, false, true] the
            // result is true from the last move, while [true, false] gives false.
            return moves.last().followTerrain
        }

    /**
     * Clearing first makes this a full replacement, so repeated calls never pile up duplicate
     * actions.
     */
    fun setAllMissionActions(actions: List<MissionAction>) {
        _missionActions.clear()
        _missionActions.addAll(actions)
    }

    /**
     * Built from the locations of Move actions only, with latitude and longitude passed as the two
     * coordinate extractors.
     */
    val boundingBox: BoundingBox
        get() = BoundingBox.resolve(_missionActions.filterIsInstance<MissionAction.Move>().map { it.location }, Location::lat, Location::lon)

    /**
     * Route is not a data class, so copying is written out by hand; constructor fields come from
     * the arguments and the mission actions from this route.
     */
    fun copy(
        guid: UUID = this.guid,
        ucsId: Int = this.ucsId,
        name: String = this.name,
        creationTime: LocalDateTime = this.creationTime,
        vehiclePlatform: VehiclePlatform = this.vehiclePlatform,
        payload: Payload? = this.payload,
        failsafe: Failsafe = this.failsafe,
        initialSpeed: Double = this.initialSpeed,
        takeoffAltitude: Double? = this.takeoffAltitude,
        safeAltitude: Double? = this.safeAltitude,
        takeoffPointAltitudeCorrection: Double = this.takeoffPointAltitudeCorrection,
        estimatedFlightDistance: Double = this.estimatedFlightDistance,
        estimatedFlightTime: Double = this.estimatedFlightTime,
        mission: Mission? = this.mission,
        modificationUuid: String = this.modificationUuid,
        relativeTo: ReferenceSystem = this.relativeTo,
    ): Route {
        val route = Route(
            guid, ucsId, name, creationTime, vehiclePlatform, payload, failsafe, initialSpeed,
            takeoffAltitude, safeAltitude, takeoffPointAltitudeCorrection, estimatedFlightDistance,
            estimatedFlightTime, mission, modificationUuid, relativeTo,
        )
        // Hands over a snapshot, so the two routes never share one mutable list and replacing the
        // actions of one leaves the other unchanged.
        route.setAllMissionActions(missionActions)
        return route
    }

    /**
     * Includes the current mission actions, so the text changes after setAllMissionActions even
     * when no constructor field does.
     */
    override fun toString(): String {
        return "Route(relativeTo=$relativeTo, missionActions=$missionActions, modificationUuid='$modificationUuid', " +
            "mission=$mission, estimatedFlightTime=$estimatedFlightTime, estimatedFlightDistance=$estimatedFlightDistance, " +
            "takeoffPointAltitudeCorrection=$takeoffPointAltitudeCorrection, initialSpeed=$initialSpeed, " +
            "failsafe=$failsafe, payload=$payload, vehiclePlatform=$vehiclePlatform, creationTime=$creationTime, " +
            "ucsId=$ucsId, name='$name', guid=$guid)"
    }

    /**
     * Checks identity first, then the route fields one by one, and finally the mission actions
     * element by element.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Route) return false
        if (guid != other.guid) return false
        if (ucsId != other.ucsId) return false
        if (name != other.name) return false
        if (creationTime != other.creationTime) return false
        if (vehiclePlatform != other.vehiclePlatform) return false
        if (payload != other.payload) return false
        if (failsafe != other.failsafe) return false
        if (initialSpeed != other.initialSpeed) return false
        if (takeoffPointAltitudeCorrection != other.takeoffPointAltitudeCorrection) return false
        if (estimatedFlightDistance != other.estimatedFlightDistance) return false
        if (estimatedFlightTime != other.estimatedFlightTime) return false
        if (mission != other.mission) return false
        if (modificationUuid != other.modificationUuid) return false
        if (relativeTo != other.relativeTo) return false
        if (_missionActions != other._missionActions) return false
        return true
    }

    /**
     * Folds the same fields as equals with a factor of 31, so equal routes hash alike; a null
     * payload or mission adds 0.
     */
    override fun hashCode(): Int {
        var result = guid.hashCode()
        result = 31 * result + ucsId
        result = 31 * result + name.hashCode()
        result = 31 * result + creationTime.hashCode()
        result = 31 * result + vehiclePlatform.hashCode()
        result = 31 * result + (payload?.hashCode() ?: 0)
        result = 31 * result + failsafe.hashCode()
        result = 31 * result + initialSpeed.hashCode()
        result = 31 * result + takeoffPointAltitudeCorrection.hashCode()
        result = 31 * result + estimatedFlightDistance.hashCode()
        result = 31 * result + estimatedFlightTime.hashCode()
        result = 31 * result + (mission?.hashCode() ?: 0)
        result = 31 * result + modificationUuid.hashCode()
        result = 31 * result + relativeTo.hashCode()
        result = 31 * result + _missionActions.hashCode()
        return result
    }
}
