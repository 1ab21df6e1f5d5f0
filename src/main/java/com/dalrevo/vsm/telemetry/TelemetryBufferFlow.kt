/*
 * Keeps the latest value per telemetry field and broadcasts every emitted value to live
 * collectors. emit stores under the mutex, then publishes; collect first replays the stored values
 * under that same mutex, so emits arriving during replay wait and reach the new collector only
 * afterwards.
 */
package com.dalrevo.vsm.telemetry

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class TelemetryBufferFlow : SharedFlow<TelemetryValue<*>>, FlowCollector<TelemetryValue<*>> {
    private val buffer = mutableMapOf<TelemetryField<*>, TelemetryValue<*>>()
    private val changeBufferLock = Mutex()
    /**
     * No replay or buffer: with no subscribers a value is dropped, otherwise emit suspends until
     * each subscriber takes it.
     */
    private val sharedFlow = MutableSharedFlow<TelemetryValue<*>>()

    override suspend fun emit(value: TelemetryValue<*>) {
        changeBufferLock.withLock {
            synchronized(buffer) { buffer[value.field] = value }
        }
        sharedFlow.emit(value)
    }

    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>): Nothing =
        sharedFlow.onSubscription {
            // replay the buffered values to the new subscriber
            changeBufferLock.withLock {
                for (item in buffer.values) {
                    if (!currentCoroutineContext().isActive) {
                        break
                    }

                    collector.emit(item)
                }
            }
        }.collect(collector::emit)

    /**
     * Snapshot in first-insertion order of each field.
     */
    override val replayCache: List<TelemetryValue<*>>
        get() = synchronized(buffer) { buffer.values.toList() }
}
