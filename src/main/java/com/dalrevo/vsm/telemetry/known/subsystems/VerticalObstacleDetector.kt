/*
 * Vertical obstacle detector base exposing one distance-circle field, distancesField, fed by the
 * abstract flow that subclasses provide through a property reference.
 */
package com.dalrevo.vsm.telemetry.known.subsystems

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.SubsystemType
import com.dalrevo.vsm.telemetry.known.DistanceCircle

import kotlinx.coroutines.flow.Flow

abstract class VerticalObstacleDetector protected constructor() : Subsystem(SubsystemType.VerticalObstacleDetector) {
    val distancesField = distanceCircleField("distances", ::distances)

    // degree -> distance
    protected abstract val distances: Flow<DistanceCircle>
}
