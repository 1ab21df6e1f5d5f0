/*
 * Typed telemetry fields that share one stream of values, where each field picks out only its own
 * values. A field is bound once, through initialize, to a source flow of TelemetryValue items.
 * listen works before or after that binding and emits the payload of each value tagged with this
 * exact field instance. Each subclass fixes the payload type, and its produce wraps a payload in
 * the matching TelemetryValue tagged with the field, so listen on that field will pick it up.
 */
package com.dalrevo.vsm.telemetry

import com.dalrevo.vsm.telemetry.TelemetryValue.BooleanValue
import com.dalrevo.vsm.telemetry.TelemetryValue.DistanceCircleValue
import com.dalrevo.vsm.telemetry.TelemetryValue.DoubleValue
import com.dalrevo.vsm.telemetry.TelemetryValue.EnumValue
import com.dalrevo.vsm.telemetry.TelemetryValue.FloatValue
import com.dalrevo.vsm.telemetry.TelemetryValue.IntegerValue
import com.dalrevo.vsm.telemetry.TelemetryValue.StringValue
import com.dalrevo.vsm.telemetry.known.DistanceCircle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.map

sealed class TelemetryField<T : Any>(
    val id: String
) {
    /**
     * Holds null until initialize runs. Because it is a StateFlow, a listen() collector started
     * before binding still receives the source flow once it is set.
     */
    private val targetFlow = MutableStateFlow<Flow<TelemetryValue<*>>?>(null)

    internal fun initialize(targetFlow: Flow<TelemetryValue<*>>) {
        // A field may be bound only once, so a second call throws IllegalStateException and the
        // first source stays in place.
        check(this.targetFlow.value == null) {
            "Already initialized."
        }
        this.targetFlow.value = targetFlow
    }

    /**
     * The null state maps to an empty flow that completes at once, so flatMapConcat moves on to
     * the source when it is set. Only values whose field is this instance pass, which makes the
     * cast to T? hold; a value that is not known yet passes as null.
     */
    fun listen(): Flow<T?> = targetFlow
        .flatMapConcat { flowValue ->
            // use empty flow if field is not initialized yet
            flowValue ?: emptyFlow()
        }
        .filter { telemetryValue ->
            telemetryValue.field == this
        }
        .map { telemetryValue ->
            @Suppress("UNCHECKED_CAST")
            return@map (telemetryValue as TelemetryValue<T?>).value
        }

    /**
     * Returns the bare id, so log output and string templates show a field by its id alone.
     */
    override fun toString(): String = id

    /**
     * Subclasses narrow the return type to their concrete value class while keeping a null payload
     * allowed.
     */
    abstract fun produce(value: T?): TelemetryValue<T?>

    class IntegerField(
        id: String,
        val semantic: NumericSemantic?
    ) : TelemetryField<Int>(id) {
        override fun produce(value: Int?): IntegerValue = IntegerValue(this, value)
    }

    class FloatField(
        id: String,
        val semantic: NumericSemantic?
    ) : TelemetryField<Float>(id) {
        override fun produce(value: Float?): FloatValue = FloatValue(this, value)
    }

    class DoubleField(
        id: String,
        val semantic: NumericSemantic?
    ) : TelemetryField<Double>(id) {
        override fun produce(value: Double?): DoubleValue = DoubleValue(this, value)
    }

    class StringField(
        id: String
    ) : TelemetryField<String>(id) {
        override fun produce(value: String?): StringValue = StringValue(this, value)
    }

    /**
     * Unlike the other subclasses, the enum field carries its allowed constants in enumValues, as
     * given by the caller, instead of deriving them from T.
     */
    class EnumField<T>(
        id: String,
        val semantic: EnumSemantic?,
        val enumValues: List<TelemetryEnum>
    ) : TelemetryField<T>(id) where T : Enum<T>, T : TelemetryEnum {
        override fun produce(value: T?): EnumValue<T> = EnumValue(this, value)

        /**
         * P is independent of the field's own T, so this returns every constant of whatever enum
         * the caller names, not necessarily the field's.
         */
        inline fun <reified P : Enum<P>> getValues(): Array<P> = kotlin.enumValues<P>()
    }

    class DistanceCircleField(id: String) : TelemetryField<DistanceCircle>(id) {
        override fun produce(value: DistanceCircle?): DistanceCircleValue = DistanceCircleValue(this, value)
    }

    class BooleanField(id: String) : TelemetryField<Boolean>(id) {
        override fun produce(value: Boolean?): BooleanValue = BooleanValue(this, value)
    }
}
