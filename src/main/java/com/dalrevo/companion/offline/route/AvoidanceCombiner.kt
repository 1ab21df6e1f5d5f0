/*
 * Folds an avoidance type and three optional flags into one nullable Boolean: null if the type is
 * null, or if all flags are null under Avoid or Break; true only for Avoid or Break with all flags
 * true.
 */
package com.dalrevo.companion.offline.route

import com.dalrevo.facade.vehicle.subsystems.ObstacleAvoidance

private class AvoidanceCombiner {
    suspend operator fun invoke(
        type: ObstacleAvoidance.AvoidanceType?,
        h: Boolean?, v: Boolean?, m: Boolean?
    ) = when (type) {
        null -> null
        // Disabled mode yields false, so it always raises the avoidance-off warning.
        ObstacleAvoidance.AvoidanceType.Disabled -> false
        ObstacleAvoidance.AvoidanceType.Avoid,
        ObstacleAvoidance.AvoidanceType.Break -> {
            if (h == null && v == null && m == null) {
                null
            } else if (h == true && v == true && m == true) {
                true
            } else {
                // For example, h = true with v and m null is neither all-null nor all-true, so it
                // yields false.
                false
            }
        }
    }
}
