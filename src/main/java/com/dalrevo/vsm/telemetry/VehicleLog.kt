/*
 * Carries log events as a hot shared flow. Callers post with the i, w and e methods at info,
 * warning or error severity, and collectors receive events through the SharedFlow interface this
 * class delegates to. Each event carries sendToUcs and notifyOperator flags for downstream
 * routing. Posts without an event type produce an Entry whose code is null.
 */
package com.dalrevo.vsm.telemetry

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Delegating to a read-only view means collectors cannot emit, so only this class's methods write
 * to the underlying flow.
 */
class VehicleLog private constructor(private val flow: MutableSharedFlow<Event>) : SharedFlow<VehicleLog.Event> by flow.asSharedFlow() {
    /**
     * There is no replay, so events posted while no collector is active are lost. Once 30 events
     * are waiting on a slow collector, the oldest is dropped to make room instead of suspending
     * the caller.
     */
    constructor() : this(MutableSharedFlow(replay = 0, extraBufferCapacity = 30, BufferOverflow.DROP_OLDEST))

    /**
     * tryEmit never suspends, so these methods can be called from non-coroutine code. check throws
     * IllegalStateException with BUFFER_OVERFLOW_MSG if the emit is refused.
     */
    fun i(message: String, source: Source, sendToUcs: Boolean = true, notifyOperator: Boolean = true) = check(flow.tryEmit(Entry(message, Severity.Info, source, sendToUcs, notifyOperator))) { BUFFER_OVERFLOW_MSG }
    fun w(message: String, source: Source, sendToUcs: Boolean = true, notifyOperator: Boolean = true) = check(flow.tryEmit(Entry(message, Severity.Warning, source, sendToUcs, notifyOperator))) { BUFFER_OVERFLOW_MSG }
    fun e(message: String, source: Source, sendToUcs: Boolean = true, notifyOperator: Boolean = true) = check(flow.tryEmit(Entry(message, Severity.Error, source, sendToUcs, notifyOperator))) { BUFFER_OVERFLOW_MSG }

    /**
     * These overloads tag the event with a code such as MissionCompleted.
     */
    fun i(message: String, eventType: EventType, source: Source, sendToUcs: Boolean = true, notifyOperator: Boolean = true) = check(flow.tryEmit(Event(message, Severity.Info, eventType, source, sendToUcs, notifyOperator))) { BUFFER_OVERFLOW_MSG }
    fun w(message: String, eventType: EventType, source: Source, sendToUcs: Boolean = true, notifyOperator: Boolean = true) = check(flow.tryEmit(Event(message, Severity.Warning, eventType, source, sendToUcs, notifyOperator))) { BUFFER_OVERFLOW_MSG }
    fun e(message: String, eventType: EventType, source: Source, sendToUcs: Boolean = true, notifyOperator: Boolean = true) = check(flow.tryEmit(Event(message, Severity.Error, eventType, source, sendToUcs, notifyOperator))) { BUFFER_OVERFLOW_MSG }

    /**
     * This is an Event whose code is fixed to null.
     */
    class Entry(message: String, severity: Severity, source: Source, sendToUcs: Boolean = true, notifyOperator: Boolean = true) : Event(message, severity, code = null, source, sendToUcs, notifyOperator)
    open class Event(val message: String, val severity: Severity, val code: EventType?, val source: Source, val sendToUcs: Boolean = true, val notifyOperator: Boolean = true) {
        override fun toString(): String {
            return "Event(message='$message', severity=$severity, code=$code, source=$source, sendToUcs=$sendToUcs, notifyOperator=$notifyOperator)"
        }
    }
    enum class Source {
        Aircraft,
        Skyhub,
        Vsm
    }
    enum class Severity {
        Info,
        Warning,
        Error
    }
    enum class EventType {
        MissionCompleted;
    }

    companion object {
        const val BUFFER_OVERFLOW_MSG = "Buffer overflow."
    }
}
