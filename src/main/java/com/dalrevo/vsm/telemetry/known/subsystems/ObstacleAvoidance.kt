/*
 * Obstacle-avoidance subsystem base whose protected helpers a subclass calls to build its fields;
 * each passes a fixed snake_case key and the caller's flow getter to the inherited doubleField or
 * booleanField. No double helper sets a NumericSemantic.
 */
package com.dalrevo.vsm.telemetry.known.subsystems

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.SubsystemType

import kotlinx.coroutines.flow.Flow

abstract class ObstacleAvoidance protected constructor() : Subsystem(SubsystemType.ObstacleAvoidance) {

    /**
     * Double helpers name dataFlowGetter because semantic, the second argument in positional
     * doubleField calls elsewhere, stays at its default.
     */
    protected fun maxDistanceField(dataFlow: () -> Flow<Double?>) =
        doubleField("max_distance", dataFlowGetter = dataFlow)

    /**
     * Three boolean helpers cover the horizontal, upward and downward switches, passing the getter
     * positionally as booleanField's second argument.
     */
    protected fun isHorizontalObstacleAvoidanceEnabledField(dataFlow: () -> Flow<Boolean?>) =
        booleanField("is_horizontal_obstacle_avoidance_enabled", dataFlow)

    protected fun isUpwardAvoidanceEnabledField(dataFlow: () -> Flow<Boolean?>) =
        booleanField("is_upward_avoidance_enabled", dataFlow)

    protected fun isDownwardAvoidanceEnabledField(dataFlow: () -> Flow<Boolean?>) =
        booleanField("is_downward_avoidance_enabled", dataFlow)

    /**
     * Warning and breaking distances come in pairs for the horizontal, upward and downward
     * directions, each under its own key, so a subclass calls only the helpers it needs.
     */
    protected fun horizontalObstacleAvoidanceWarningDistanceField(dataFlow: () -> Flow<Double?>) =
        doubleField("horizontal_obstacle_avoidance_warning_distance", dataFlowGetter = dataFlow)

    protected fun horizontalObstacleAvoidanceBreakingDistanceField(dataFlow: () -> Flow<Double?>) =
        doubleField("horizontal_obstacle_avoidance_breaking_distance", dataFlowGetter = dataFlow)

    protected fun upwardObstacleAvoidanceWarningDistanceField(dataFlow: () -> Flow<Double?>) =
        doubleField("upward_obstacle_avoidance_warning_distance", dataFlowGetter = dataFlow)

    protected fun upwardObstacleAvoidanceBreakingDistanceField(dataFlow: () -> Flow<Double?>) =
        doubleField("upward_obstacle_avoidance_breaking_distance", dataFlowGetter = dataFlow)

    protected fun downwardObstacleAvoidanceWarningDistanceField(dataFlow: () -> Flow<Double?>) =
        doubleField("downward_obstacle_avoidance_warning_distance", dataFlowGetter = dataFlow)

    protected fun downwardObstacleAvoidanceBreakingDistanceField(dataFlow: () -> Flow<Double?>) =
        doubleField("downward_obstacle_avoidance_breaking_distance", dataFlowGetter = dataFlow)
}
