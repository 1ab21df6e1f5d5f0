/*
 * Holds a mission's serialized bytes alongside the deserializer paired with them.
 */
package com.dalrevo.facade.vehicle.route

import java.util.Arrays

import kotlinx.serialization.Serializable

/**
 * Contains serialized mission and its deserializer.
 */
@Serializable
class MissionData(
    val mission: ByteArray,
    val deserializer: AircraftMission.Deserializer
) {
    override fun toString(): String {
        // Arrays.toString lists the byte values, whereas a plain array would print only its type
        // and hash.
        return "MissionData(mission=" + Arrays.toString(mission) + ", deserializer=" + deserializer + ")"
    }
}
