/*
 * Defines the abstract contract for a vehicle's obstacle-avoidance subsystem: subclasses supply
 * Flow-based readings and suspend setters, and the base class turns each protected reading flow
 * into a public telemetry field. Each field is built once, at construction, by an inherited
 * builder from KnownObstacleAvoidance that receives a reference to the matching flow property.
 * Readings and setters come in pairs for each direction (horizontal, upward, downward): an enable
 * flag plus warning and braking distances.
 */
package com.dalrevo.facade.vehicle.subsystems

import com.dalrevo.vsm.telemetry.TelemetryField
import com.dalrevo.vsm.telemetry.known.subsystems.ObstacleAvoidance as KnownObstacleAvoidance
import kotlin.ranges.ClosedFloatingPointRange
import kotlinx.coroutines.flow.Flow
import ucs.vsm.sdk.commands.CommandList
import ucs.vsm.sdk.commands.ExecutableCommand
import ucs.vsm.sdk.commands.Interactive
import ucs.vsm.sdk.commands.listOf

/**
 * The base class stores availableAvoidanceTypes but does not check setAvoidanceType against it, so
 * any such check rests with callers or subclasses.
 */
abstract class ObstacleAvoidance(
    val availableAvoidanceTypes: List<AvoidanceType>
) : KnownObstacleAvoidance(), Interactive {

    enum class AvoidanceType {
        Disabled,
        Break,
        Avoid,
    }

    /**
     * Pairs a warning band with a braking band for one direction. Each band is a closed Float
     * range, so 2.0f..15.0f contains both endpoints, while the distance setters take Double.
     */
    data class DistanceRanges(
        val warning: ClosedFloatingPointRange<Float>,
        val braking: ClosedFloatingPointRange<Float>
    )

    /**
     * Groups the warning and braking ranges for all three directions, in the shape that
     * distanceRanges emits.
     */
    data class Ranges(
        val horizontal: DistanceRanges,
        val upward: DistanceRanges,
        val downward: DistanceRanges,
    )

    /**
     * The command list is empty, so this subsystem exposes no executable commands through
     * Interactive.
     */
    override val commands: CommandList<ExecutableCommand> = listOf()

    abstract val avoidanceType: Flow<AvoidanceType>

    /**
     * Reports the warning and braking ranges for each direction as a single Ranges value.
     */
    abstract val distanceRanges: Flow<Ranges>

    abstract suspend fun setAvoidanceType(type: AvoidanceType)

    /**
     * Passes the property reference, not the flow's value, to the builder. Subclass overrides are
     * not yet initialized while this base initializer runs, so reading isUpwardAvoidanceEnabled
     * here would give null. The same holds for every field below.
     */
    val isUpwardAvoidanceEnabledField: TelemetryField.BooleanField =
        isUpwardAvoidanceEnabledField(::isUpwardAvoidanceEnabled)

    /**
     * Emits Boolean? rather than Boolean, and stays protected so callers reach it only through the
     * public field.
     */
    protected abstract val isUpwardAvoidanceEnabled: Flow<Boolean?>

    abstract suspend fun setUpwardObstacleAvoidanceEnabled(enabled: Boolean)

    val isDownwardAvoidanceEnabledField: TelemetryField.BooleanField =
        isDownwardAvoidanceEnabledField(::isDownwardAvoidanceEnabled)

    protected abstract val isDownwardAvoidanceEnabled: Flow<Boolean?>

    abstract suspend fun setDownwardObstacleAvoidanceEnabled(enabled: Boolean)

    val isHorizontalAvoidanceEnabledField: TelemetryField.BooleanField =
        isHorizontalObstacleAvoidanceEnabledField(::isHorizontalObstacleAvoidanceEnabled)

    protected abstract val isHorizontalObstacleAvoidanceEnabled: Flow<Boolean?>

    abstract suspend fun setHorizontalObstacleAvoidanceEnabled(enabled: Boolean)

    val horizontalObstacleAvoidanceWarningDistanceField: TelemetryField.DoubleField =
        horizontalObstacleAvoidanceWarningDistanceField(::horizontalObstacleAvoidanceWarningDistance)

    protected abstract val horizontalObstacleAvoidanceWarningDistance: Flow<Double?>

    abstract suspend fun setHorizontalObstacleAvoidanceWarningDistance(distance: Double)

    val horizontalObstacleAvoidanceBrakingDistanceField: TelemetryField.DoubleField =
        horizontalObstacleAvoidanceBreakingDistanceField(::horizontalObstacleAvoidanceBrakingDistance)

    protected abstract val horizontalObstacleAvoidanceBrakingDistance: Flow<Double?>

    abstract suspend fun setHorizontalObstacleAvoidanceBrakingDistance(distance: Double)

    val upwardObstacleAvoidanceWarningDistanceField: TelemetryField.DoubleField =
        upwardObstacleAvoidanceWarningDistanceField(::upwardObstacleAvoidanceWarningDistance)

    protected abstract val upwardObstacleAvoidanceWarningDistance: Flow<Double?>

    abstract suspend fun setUpwardObstacleAvoidanceWarningDistance(distance: Double)

    val upwardObstacleAvoidanceBrakingDistanceField: TelemetryField.DoubleField =
        upwardObstacleAvoidanceBreakingDistanceField(::upwardObstacleAvoidanceBrakingDistance)

    protected abstract val upwardObstacleAvoidanceBrakingDistance: Flow<Double?>

    abstract suspend fun setUpwardObstacleAvoidanceBrakingDistance(distance: Double)

    val downwardObstacleAvoidanceWarningDistanceField: TelemetryField.DoubleField =
        downwardObstacleAvoidanceWarningDistanceField(::downwardObstacleAvoidanceWarningDistance)

    protected abstract val downwardObstacleAvoidanceWarningDistance: Flow<Double?>

    abstract suspend fun setDownwardObstacleAvoidanceWarningDistance(distance: Double)

    val downwardObstacleAvoidanceBrakingDistanceField: TelemetryField.DoubleField =
        downwardObstacleAvoidanceBreakingDistanceField(::downwardObstacleAvoidanceBrakingDistance)

    protected abstract val downwardObstacleAvoidanceBrakingDistance: Flow<Double?>

    abstract suspend fun setDownwardObstacleAvoidanceBrakingDistance(distance: Double)

    /**
     * maxDistance has a telemetry field but no matching setter, so it is read-only in this
     * contract.
     */
    val maxDistanceField: TelemetryField.DoubleField = maxDistanceField(::maxDistance)

    protected abstract val maxDistance: Flow<Double?>
}
