/*
 * Gimbal subsystem base that builds public roll, pitch and heading double fields at construction;
 * subclasses supply the three nullable Double flows.
 */
package com.dalrevo.vsm.telemetry.known.subsystems

import com.dalrevo.vsm.telemetry.NumericSemantic
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.SubsystemType

import kotlinx.coroutines.flow.Flow

abstract class Gimbal protected constructor() : Subsystem(SubsystemType.Gimbal) {
    /**
     * Property references are passed, so the abstract flows are not read here.
     */
    val rollField = doubleField("roll", NumericSemantic.Roll, ::roll)
    val pitchField = doubleField("pitch", NumericSemantic.Pitch, ::pitch)
    val headingField = doubleField("heading", NumericSemantic.Heading, ::heading)

    protected abstract val roll: Flow<Double?>
    protected abstract val pitch: Flow<Double?>
    protected abstract val heading: Flow<Double?>
}
