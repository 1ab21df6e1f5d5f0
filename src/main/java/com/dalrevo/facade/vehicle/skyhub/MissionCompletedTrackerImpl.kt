/*
 * Exposes a completion flag that starts false and can be assigned only inside this object.
 */
package com.dalrevo.facade.vehicle.skyhub

import com.dalrevo.facade.vehicle.route.tracking.MissionCompletionTracker

internal object MissionCompletedTrackerImpl : MissionCompletionTracker {
    override var isMissionCompleted: Boolean = false
        private set
}
