/*
 * Holds string key constants; the four mission keys are built at compile time by joining a private
 * prefix to a shared suffix.
 */
package com.dalrevo.persist_state.data

object Keys {
    private const val SKYHUB_PREFIX = "skyhub_"
    private const val AIRCRAFT_PREFIX = "aircraft_"
    private const val MISSION = "mission"
    private const val MISSION_ID = "mission_id"

    const val FILE_PATH = "file_path"
    const val ALTITUDE_ORIGIN = "altitude_origin"
    const val ALTITUDE_ORIGIN_LOCATION = "altitude_origin_location"
    const val ACTIVE_MISSION_ID = "active_mission_id"
    const val MISSION_PROGRESS = "mission_progress"

    /**
     * For example, SKYHUB_MISSION is "skyhub_mission" and AIRCRAFT_MISSION_ID is
     * "aircraft_mission_id".
     */
    const val SKYHUB_MISSION = "${SKYHUB_PREFIX}$MISSION"
    const val SKYHUB_MISSION_ID = "${SKYHUB_PREFIX}$MISSION_ID"

    const val AIRCRAFT_MISSION = "${AIRCRAFT_PREFIX}$MISSION"
    const val AIRCRAFT_MISSION_ID = "${AIRCRAFT_PREFIX}$MISSION_ID"
}
