/*
 * A scalar sensor that also accepts new values and offers a read-only view.
 */
package com.dalrevo.skyhub.data

interface MutableScalarSensor : ScalarSensor {
    suspend fun onValueReceived(value: SensorValue?)
    fun asReadOnly(): ScalarSensor
}
