/*
 * Open battery subsystem base that only subclasses can construct; its protected helpers call the
 * inherited floatField with a fixed key and the caller's flow getter, adding a NumericSemantic for
 * voltage, remaining power level and current.
 */
package com.dalrevo.vsm.telemetry.known.subsystems

import com.dalrevo.vsm.telemetry.NumericSemantic
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.SubsystemType

import kotlinx.coroutines.flow.Flow

open class Battery protected constructor() : Subsystem(SubsystemType.User) {

    protected fun voltageField(dataFlow: () -> Flow<Float?>) =
        floatField("voltage", NumericSemantic.Voltage, dataFlow)

    protected fun remainingPowerLevelField(dataFlow: () -> Flow<Float?>) =
        floatField("remaining_power_level", NumericSemantic.BatteryCapacityLevel, dataFlow)

    protected fun currentField(dataFlow: () -> Flow<Float?>) =
        floatField("current", NumericSemantic.Current, dataFlow)

    /**
     * Passes the getter by name so semantic keeps its default.
     */
    protected fun temperatureField(dataFlow: () -> Flow<Float?>) =
        floatField("temperature", dataFlowGetter = dataFlow)
}
