package com.dalrevo.skyhub.data

import com.dalrevo.skyhub.SensorType
import kotlinx.coroutines.flow.Flow

/** Represents scalar sensor (such as battery charge level, altitude sensor etc). */
interface ScalarSensor {
    /** Receiving events from sensor (e.g. value updates). */
    val events: Flow<ScalarSensorEvent>

    /**
     * Equality of sensors is decided by this type.
     */
    val type: SensorType.Scalar
}
