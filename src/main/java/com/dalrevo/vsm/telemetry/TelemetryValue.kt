/*
 * Wraps one reading of a telemetry field with its value and the time it was created. The sealed
 * subtypes tie each value type to its matching field type. Equality and hashing use the field and
 * the value but ignore the timestamp.
 */
package com.dalrevo.vsm.telemetry

import com.dalrevo.vsm.telemetry.known.DistanceCircle
import java.time.Instant
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

sealed class TelemetryValue<out T>(val field: TelemetryField<*>, val value: T, val timestamp: Instant = Instant.now()) {
    /**
     * Unlike the other subtypes, this one accepts a field of any kind.
     */
    class IntegerValue(field: TelemetryField<*>, value: Int?) : TelemetryValue<Int?>(field, value)
    class FloatValue(field: TelemetryField.FloatField, value: Float?) : TelemetryValue<Float?>(field, value)
    class BooleanValue(field: TelemetryField.BooleanField, value: Boolean?) : TelemetryValue<Boolean?>(field, value)
    class DoubleValue(field: TelemetryField.DoubleField, value: Double?) : TelemetryValue<Double?>(field, value)
    class StringValue(field: TelemetryField.StringField, value: String?) : TelemetryValue<String?>(field, value)
    class EnumValue<T>(field: TelemetryField.EnumField<T>, value: T?) : TelemetryValue<T?>(field, value) where T : Enum<T>, T : TelemetryEnum
    class DistanceCircleValue(field: TelemetryField.DistanceCircleField, value: DistanceCircle?) : TelemetryValue<DistanceCircle?>(field, value)

    override fun toString(): String {
        return value.toString()
    }

    /**
     * Two readings taken at different times compare equal when their field and value match, and a
     * null value equals only another null.
     */
    override fun equals(other: Any?): Boolean =
        other is TelemetryValue<*> && other.value == value && other.field == field

    override fun hashCode(): Int {
        // A null value adds 0, so only the scaled field hash remains.
        return field.hashCode() / 24 + (value?.hashCode() ?: 0)
    }

    companion object : CoroutineScope {
        override val coroutineContext: CoroutineContext = Dispatchers.Default + SupervisorJob()
    }
}
