/*
 * Binds battery telemetry fields to nullable flows that concrete subclasses supply. Level,
 * current, voltage and temperature use the parent's field builders, and cycle count is registered
 * by name.
 */
package com.dalrevo.facade.vehicle.subsystems

import com.dalrevo.vsm.telemetry.TelemetryField
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

abstract class Battery : com.dalrevo.vsm.telemetry.known.subsystems.Battery() {

    val remainingPowerLevelField: TelemetryField.FloatField = remainingPowerLevelField {
        this.remainingPowerLevel
    }

    val currentField: TelemetryField.FloatField = currentField {
        this.current
    }

    val voltageField: TelemetryField.FloatField = voltageField {
        this.voltage
    }

    val temperatureField: TelemetryField.FloatField = temperatureField {
        this.temperature
    }

    /**
     * Unlike the fields above, this one is registered under an explicit "cycle_count" name.
     */
    val cycleCountField: TelemetryField.IntegerField = integerField("cycle_count") {
        this.cycleCount
    }

    abstract val current: SharedFlow<Float?>

    protected abstract val cycleCount: Flow<Int?>

    abstract val remainingPowerLevel: SharedFlow<Float?>

    protected abstract val temperature: Flow<Float?>

    abstract val voltage: SharedFlow<Float?>

    /**
     * A StateFlow, so readers always see a current value; this class declares no telemetry field
     * for it.
     */
    abstract val isConnected: StateFlow<Boolean?>
}
