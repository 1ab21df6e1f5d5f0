/*
 * Starting points that a serialized upload request can select for a route.
 */
package com.dalrevo.companion.commands

import kotlinx.serialization.Serializable

@Serializable
enum class StartOption {
    Beginning,
    Waypoint,
    BrakePoint,
}
