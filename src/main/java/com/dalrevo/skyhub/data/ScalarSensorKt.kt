/*
 * Creates a mutable sensor whose expiry checker runs in the given scope.
 */
package com.dalrevo.skyhub.data

import com.dalrevo.skyhub.SensorType
import kotlinx.coroutines.CoroutineScope

fun mutableScalarSensor(
    type: SensorType.Scalar,
    coroutineScope: CoroutineScope
): MutableScalarSensor {
    return MutableScalarSensorImpl(type, coroutineScope)
}
