/*
 * Lets a subclass register typed telemetry fields, each with a getter for its source flow, into an
 * ordered map keyed by FieldId. Work that needs a Context is deferred through ContextLazy until
 * initialize supplies one. Once it is available, each field is initialized against the target
 * flow, and a coroutine in the collecting scope collects the source flow. Each value becomes a
 * TelemetryValue through produce and is emitted to the shared collector. Field groups spread one
 * input value to all of their items.
 */
package com.dalrevo.vsm.telemetry

import com.dalrevo.vsm.telemetry.known.DistanceCircle
import com.dalrevo.vsm.telemetry.known.TelemetryFieldDefinition

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Represent logical "subsystem" of vehicle which provides access to telemetry state of components.
 */
abstract class Subsystem(val type: SubsystemType) : Iterable<TelemetryField<*>> {
    /**
     * Supplies the scope, collector, log and target flow that every deferred registration step
     * uses.
     */
    interface Context {
        val collectingScope: CoroutineScope
        val collector: FlowCollector<TelemetryValue<*>>
        val vehicleLog: VehicleLog
        val targetFlow: Flow<TelemetryValue<*>>
    }

    /**
     * Registrations made in subclass constructors run their context steps only after initialize is
     * called.
     */
    private val context = ContextLazy()

    /**
     * A LinkedHashMap keeps registration order, which the iterator exposes.
     */
    private val fields = LinkedHashMap<FieldId, TelemetryField<*>>()

    /**
     * Stays unset until initialize runs the step queued in init, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var vehicleLog: VehicleLog
        private set

    /**
     * This init block runs before subclass constructors register fields, so this step is queued
     * first and runs before any field step.
     */
    init {
        context.executeOrSchedule { vehicleLog = it.vehicleLog }
    }

    @JvmOverloads
    protected fun integerField(id: FieldId, semantic: NumericSemantic? = null, dataFlowGetter: () -> Flow<Int?>)
            = add(id, dataFlowGetter) { TelemetryField.IntegerField(id, semantic) }

    @JvmOverloads
    protected fun floatField(id: FieldId, semantic: NumericSemantic? = null, dataFlowGetter: () -> Flow<Float?>)
            = add(id, dataFlowGetter) { TelemetryField.FloatField(id, semantic) }

    @JvmOverloads
    protected fun doubleField(id: FieldId, semantic: NumericSemantic? = null, dataFlowGetter: () -> Flow<Double?>)
            = add(id, dataFlowGetter) { TelemetryField.DoubleField(id, semantic) }

    protected fun field(definition: TelemetryFieldDefinition.DoubleFieldDefinition, dataFlowGetter: () -> Flow<Double?>)
            = add(definition.id, dataFlowGetter) { TelemetryField.DoubleField(definition.id, definition.semantic) }

    protected fun booleanField(id: FieldId, dataFlowGetter: () -> Flow<Boolean?>)
            = add(id, dataFlowGetter) { TelemetryField.BooleanField(id) }

    protected fun stringField(id: FieldId, dataFlowGetter: () -> Flow<String?>)
            = add(id, dataFlowGetter) { TelemetryField.StringField(id) }

    protected fun distanceCircleField(id: FieldId, dataFlowGetter: () -> Flow<DistanceCircle?>)
            = add(id, dataFlowGetter) { TelemetryField.DistanceCircleField(id) }

    /**
     * Reified T lets enumValues gather every constant, and the list is handed to the EnumField.
     */
    @JvmOverloads
    protected inline fun <reified T> enumField(id: FieldId, semantic: EnumSemantic? = null, noinline dataFlowGetter: () -> Flow<T?>)
            where T : Enum<T>, T : TelemetryEnum
            = __enumField(id, enumValues<T>().toList(), semantic, dataFlowGetter)

    @Deprecated("Use 'enumField()' instead.")
    protected fun <T> __enumField(id: FieldId, values: List<TelemetryEnum>, semantic: EnumSemantic? = null, dataFlowGetter: () -> Flow<T?>)
            where T : Enum<T>, T : TelemetryEnum
            = add(id, dataFlowGetter) { TelemetryField.EnumField(id, semantic, values) }

    /**
     * Group items enter fields only inside the deferred step, so duplicates fail during initialize
     * rather than here, and iteration skips them until then.
     */
    protected fun <TGroup : TelemetryFieldGroup<V>, V : Any> fieldGroup(inputGetter: () -> Flow<V?>, factory: () -> TGroup): TGroup {
        val group = factory()

        context.executeOrSchedule { ctx ->
            for (field in (group.items.map { it.field })) {
                require(fields.putIfAbsent(field.id, field) == null) { "Field '${field.id}' is already registered." }
                field.initialize(ctx.targetFlow)
            }

            ctx.collectingScope.launch {
                inputGetter().collect { value ->
                    group.onValue(value)

                    for (item in group.items) {
                        ctx.collector.emit(item.produce(value))
                    }
                }
            }
        }

        return group
    }

    internal fun initialize(ctx: Context) {
        context.initialize(ctx)
    }

    private fun <TValue : Any, TField : TelemetryField<TValue>> add(
        id: FieldId,
        dataFlowGetter: () -> Flow<TValue?>,
        createInstance: () -> TField,
    ): TField {
        // This is checked immediately, so a duplicate id fails inside the subclass constructor.
        require(!fields.containsKey(id)) { "The telemetry field '$id' is already defined." }

        val field = createInstance()
        fields[id] = field

        context.executeOrSchedule { ctx ->
            field.initialize(ctx.targetFlow)

            ctx.collectingScope.launch {
                dataFlowGetter().collect {
                    ctx.collector.emit(
                        field.produce(it)
                    )
                }
            }
        }

        return field
    }

    /**
     * Runs actions against the context once it is available; actions scheduled before
     * initialization are queued and run by [initialize].
     */
    private class ContextLazy {
        private var context: Context? = null
        private val initializationSteps = mutableListOf<(ctx: Context) -> Unit>()

        fun executeOrSchedule(action: (ctx: Context) -> Unit) {
            // The lock covers only the null check, the enqueue and the setting of context, so an
            // action is either queued or sees the context; the action itself runs outside the
            // lock.
            val context = synchronized(this@ContextLazy.initializationSteps) {
                val current = this@ContextLazy.context
                if (current == null) {
                    this@ContextLazy.initializationSteps.add(action)
                    return
                }
                current
            }

            action(context)
        }

        fun initialize(ctx: Context) {
            // A second call fails here with IllegalStateException.
            check(context == null) { "Already initialized" }

            synchronized(this@ContextLazy.initializationSteps) {
                context = ctx
            }

            // Queued steps run in scheduling order on the calling thread; steps scheduled after
            // context is set run at once in executeOrSchedule instead.
            for (step in initializationSteps) {
                step(ctx)
            }
        }
    }

    /**
     * Yields fields in registration order.
     */
    override fun iterator() = fields.values.iterator()
}
