/*
 * Groups telemetry fields that are all computed from one composite value. The group is itself a
 * Flow of that value and replays the latest one to new collectors. Subclasses register items
 * during construction, and each item pairs a new field with a transform from the group value to
 * that field's payload. Callers push group values through onValue, iterate items, and call produce
 * on each item to get per-field TelemetryValues.
 */
package com.dalrevo.vsm.telemetry

import com.dalrevo.vsm.telemetry.TelemetryField.DoubleField
import com.dalrevo.vsm.telemetry.TelemetryField.StringField
import com.dalrevo.vsm.telemetry.TelemetryValue.DoubleValue
import com.dalrevo.vsm.telemetry.TelemetryValue.StringValue
import com.dalrevo.vsm.telemetry.known.TelemetryFieldDefinition
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

abstract class TelemetryFieldGroup<T : Any> private constructor(
    private val groupFlow: MutableSharedFlow<T?>
) : Flow<T?> by groupFlow.asSharedFlow() {
    /**
     * With replay 1 and the default suspend-on-overflow policy, the buffer holds one value.
     * tryEmit therefore fails only while some collector has not yet taken the buffered value.
     */
    protected constructor() : this(MutableSharedFlow(replay = 1))

    sealed class Item<T : Any> {
        internal abstract val field: TelemetryField<*>

        abstract fun produce(groupValue: T?): TelemetryValue<*>

        class DoubleItem<T : Any>(
            id: String,
            semantic: NumericSemantic? = null,
            private val transform: (T?) -> Double?
        ) : Item<T>() {
            override val field: DoubleField = DoubleField(id, semantic)
            // The transform receives the group value as-is, including null. Its result, null or
            // not, becomes the payload tagged with this item's field.
            override fun produce(groupValue: T?): DoubleValue = field.produce(transform(groupValue))
        }

        class StringItem<T : Any>(
            id: String,
            private val transform: (T?) -> String?
        ) : Item<T>() {
            override val field: StringField = StringField(id)
            override fun produce(groupValue: T?): StringValue = field.produce(transform(groupValue))
        }
    }

    internal fun onValue(value: T?) {
        // tryEmit never suspends, so a value that does not fit is dropped and only logged, and the
        // previous value stays replayed.
        if (!groupFlow.tryEmit(value)) {
            logger.atWarn()
                .addKeyValue("value", value)
                .log("Skipped telemetry group value as there is no free buffer space.")
        }
    }

    private val _items: MutableList<Item<T>> = mutableListOf()

    // read-only view over the registered items
    internal val items: Iterable<Item<T>> = object : Iterable<Item<T>> {
        override fun iterator(): Iterator<Item<T>> = _items.iterator()
    }

    protected fun doubleField(
        id: String,
        semantic: NumericSemantic? = null,
        transform: (T?) -> Double?
    ): DoubleField {
        // Ids must be unique across all double and string items of this group, and a repeat throws
        // IllegalArgumentException. Uniqueness is not checked against other groups.
        require(_items.none { item -> item.field.id == id }) {
            "Field '$id' is already registered."
        }
        // The item is stored for iteration and only its field is returned, so a subclass can keep
        // the field as a property to listen on.
        return Item.DoubleItem(id, semantic, transform)
            .also { item -> _items += item }
            .let { item -> item.field }
    }

    /**
     * Takes id and semantic from the definition, so the same uniqueness check applies.
     */
    protected fun field(
        definition: TelemetryFieldDefinition.DoubleFieldDefinition,
        transform: (T?) -> Double?
    ): DoubleField = doubleField(definition.id, definition.semantic, transform)

    protected fun stringField(
        id: String,
        transform: (T?) -> String?
    ): StringField {
        // This shares the id namespace with doubleField. For example, registering a string item
        // "speed" after a double item "speed" fails.
        require(_items.none { item -> item.field.id == id }) {
            "Field '$id' is already registered."
        }
        return Item.StringItem(id, transform)
            .also { item -> _items += item }
            .let { item -> item.field }
    }

    private data class LatestValue<T>(var value: T)
    private var latestValue: LatestValue<T>? = null
}
