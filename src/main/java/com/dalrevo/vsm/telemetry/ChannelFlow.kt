/*
 * Turns suspending emit calls into a Flow, ended by close.
 */
package com.dalrevo.vsm.telemetry

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ChannelFlow<T> : Flow<T>, AutoCloseable {
    /**
     * Rendezvous: emit suspends until a collector takes each value; consumeAsFlow allows only one
     * collection.
     */
    private val channel = Channel<T>()
    private val flow = channel.consumeAsFlow()

    suspend fun emit(value: T) {
        channel.send(value)
    }

    override suspend fun collect(collector: FlowCollector<T>) {
        flow.collect(collector)
    }

    override fun close() {
        channel.close()
    }
}
