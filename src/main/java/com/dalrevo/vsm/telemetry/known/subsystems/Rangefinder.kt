/*
 * Open rangefinder subsystem base whose protected helpers build latitude, longitude, raw-altitude
 * and distance fields from flow getters via the inherited doubleField and floatField. Unlike the
 * other subsystems here, these take non-nullable flows.
 */
package com.dalrevo.vsm.telemetry.known.subsystems

import com.dalrevo.vsm.telemetry.NumericSemantic
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.SubsystemType

import kotlinx.coroutines.flow.Flow

open class Rangefinder protected constructor() : Subsystem(SubsystemType.Rangefinder) {

    protected fun rangefinderLatField(dataFlow: () -> Flow<Double>) =
        doubleField("rangefinder_lat", NumericSemantic.Latitude, dataFlow)

    protected fun rangefinderLonField(dataFlow: () -> Flow<Double>) =
        doubleField("rangefinder_lon", NumericSemantic.Longitude, dataFlow)

    protected fun rangefinderAltRawField(dataFlow: () -> Flow<Float>) =
        floatField("rangefinder_alt_raw", NumericSemantic.AltitudeRaw, dataFlow)

    /**
     * The distance field passes no NumericSemantic.
     */
    protected fun rangefinderDistField(dataFlow: () -> Flow<Float>) =
        floatField("rangefinder_dist", dataFlowGetter = dataFlow)
}
