/*
 * Turns mission executor state changes and executor signals into a stream of aircraft events.
 * Construction launches two collectors in the given scope, and both write into the one shared
 * flow. The state collector compares each state with the one before it and emits route started,
 * paused, resumed and stopped events, plus waypoint events. The signal collector drops repeated
 * signals and maps a cancel to a stopped route and a device completion to a completed route.
 * Resume narration after a pause is held for a grace period; it fires early if the next state is a
 * moving one and is dropped if that next state is not.
 */
package com.dalrevo.facade.vehicle

import com.dalrevo.facade.vehicle.route.ExecutorEvent
import com.dalrevo.facade.vehicle.route.MissionExecutionState
import java.util.concurrent.atomic.AtomicReference
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * The collectors run until the passed scope is cancelled, so events are produced only while that
 * scope is active.
 */
abstract class AircraftEvent(
    coroutineScope: CoroutineScope,
    executionStateFlow: Flow<MissionExecutionState>,
    executorEvent: Flow<ExecutorEvent>
) {

    /**
     * With two extra slots and DROP_OLDEST, emit never suspends. A subscriber that falls behind
     * loses the oldest events, and events emitted while nobody collects are not replayed.
     */
    val mutableEvents = MutableSharedFlow<Aircraft.Event>(
        extraBufferCapacity = 2,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /**
     * Read-only view of the same flow, so code holding this reference cannot emit through it.
     */
    val events: Flow<Aircraft.Event> = mutableEvents

    /**
     * This block must stay below the mutableEvents declaration, because Kotlin runs initializers
     * in declaration order and the collectors emit into that flow.
     */
    init {
        listenExecutorState(coroutineScope, executionStateFlow)
        listenExecutorEvent(coroutineScope, executorEvent)
    }

    /**
     * Reports ReachWaypoint only when the mission left its last index; the flag is true only for a
     * one-location path. Example: with 4 locations, index 3 emits ReachWaypoint(false); with 1
     * location, index 0 emits ReachWaypoint(true); with 0 locations the guard fails and nothing is
     * emitted.
     */
    private suspend fun emitReachWaypointIfLastWaypoint(
        waypointMission: MissionExecutionState.Executing.WaypointMission,
    ) {
        val mission = waypointMission.mission
        val waypointCount = mission.path.locations.size
        if (waypointCount - 1 >= 0 && waypointMission.currentCommandIndex == waypointCount - 1) {
            mutableEvents.emit(Aircraft.Event.ReachWaypoint(waypointMission.currentCommandIndex == 0))
        }
    }

    private fun listenExecutorState(
        coroutineScope: CoroutineScope,
        executionState: Flow<MissionExecutionState>
    ) {
        coroutineScope.launch {
            // prevEState is the previous collected value, Unknown included; lastEState is the most
            // recent earlier state that was not Unknown.
            var prevEState: MissionExecutionState? = null
            var lastEState: MissionExecutionState? = null

            // Holds at most one deferred narration, shared between the collector and the
            // grace-period timers.
            val pendingEvent = AtomicReference<(suspend () -> Unit)?>(null)

            // Runs the event after a grace period unless it was taken or replaced meanwhile.
            fun scheduleDeferredEvent(event: suspend () -> Unit) {
                // Replacing an earlier pending event makes that event's timer fail its
                // compareAndSet, so the replaced event never runs.
                pendingEvent.set(event)
                coroutineScope.launch {
                    delay(PendingNarrationGrace)
                    // compareAndSet matches by lambda identity, so either this timer or the
                    // collector's getAndSet claims the event, never both.
                    if (pendingEvent.compareAndSet(event, null)) {
                        event()
                    }
                }
            }

            executionState.collect { curEState ->
                log.atDebug().log("prevEState: {}, curEState: {}", prevEState, curEState)
                // Unknown is skipped here so that a sequence such as WaypointMission, Unknown,
                // NotExecuting still remembers WaypointMission and reports RouteStopped.
                if (prevEState != null && prevEState != MissionExecutionState.Unknown) {
                    lastEState = prevEState
                }

                // Only the Executing variants count as moving: WaypointMission, UnknownMission and
                // Resuming.
                val isMovingState = curEState != MissionExecutionState.NotExecuting
                        && curEState != MissionExecutionState.Unknown
                        && curEState !is MissionExecutionState.Paused
                // Every new state claims the pending event. It runs only if this state is moving,
                // and otherwise it is discarded. For example, Paused, then WaypointMission, then
                // Paused drops the resume narration. This runs before the transition checks, so
                // the earlier transition's events come out first.
                val pendingAction = pendingEvent.getAndSet(null)
                if (pendingAction != null && isMovingState) {
                    pendingAction()
                }

                when (prevEState) {
                    null -> {
                        // First state: no transition to report.
                    }
                    // After Unknown the transition is judged by the current state alone.
                    // NotExecuting reports a stop only if the last known state was an active or
                    // paused route.
                    MissionExecutionState.Unknown -> {
                        when (curEState) {
                            MissionExecutionState.Unknown -> {}
                            MissionExecutionState.Executing.UnknownMission,
                            is MissionExecutionState.Executing.WaypointMission -> {
                                mutableEvents.emit(Aircraft.Event.RouteStarted)
                            }
                            MissionExecutionState.NotExecuting -> {
                                when (lastEState) {
                                    is MissionExecutionState.Executing.WaypointMission,
                                    MissionExecutionState.Executing.UnknownMission,
                                    is MissionExecutionState.Executing.Resuming,
                                    is MissionExecutionState.Paused -> {
                                        mutableEvents.emit(Aircraft.Event.RouteStopped)
                                    }
                                    MissionExecutionState.NotExecuting,
                                    MissionExecutionState.Unknown,
                                    null -> {}
                                }
                            }
                            is MissionExecutionState.Executing.Resuming -> {
                                mutableEvents.emit(Aircraft.Event.RouteResumed)
                            }
                            is MissionExecutionState.Paused -> {
                                mutableEvents.emit(Aircraft.Event.RoutePaused)
                            }
                        }
                    }
                    // From UnknownMission only a pause produces an event. No waypoint count is
                    // known, so leaving it reports no ReachWaypoint.
                    MissionExecutionState.Executing.UnknownMission -> {
                        when (curEState) {
                            is MissionExecutionState.Executing.WaypointMission,
                            MissionExecutionState.Executing.UnknownMission -> {}
                            MissionExecutionState.NotExecuting -> {}
                            is MissionExecutionState.Executing.Resuming -> {}
                            is MissionExecutionState.Paused -> {
                                mutableEvents.emit(Aircraft.Event.RoutePaused)
                            }
                            MissionExecutionState.Unknown -> {}
                        }
                    }
                    is MissionExecutionState.Paused -> {
                        // A resume out of Paused is narrated in two steps 500 ms apart. It flies
                        // to the breakpoint when the new state is Resuming, and to the next
                        // waypoint otherwise.
                        when (curEState) {
                            is MissionExecutionState.Paused,
                            MissionExecutionState.Unknown,
                            MissionExecutionState.NotExecuting -> {}

                            MissionExecutionState.Executing.UnknownMission,
                            is MissionExecutionState.Executing.WaypointMission -> {
                                scheduleDeferredEvent {
                                    mutableEvents.emit(Aircraft.Event.RouteResumed)
                                    delay(500.milliseconds)
                                    mutableEvents.emit(Aircraft.Event.FlyingToNextWaypoint)
                                }
                            }

                            is MissionExecutionState.Executing.Resuming -> {
                                scheduleDeferredEvent {
                                    mutableEvents.emit(Aircraft.Event.RouteResumed)
                                    delay(500.milliseconds)
                                    mutableEvents.emit(Aircraft.Event.FlyingToBreakPoint)
                                }
                            }
                        }
                    }
                    // From NotExecuting, any active state is narrated directly without deferral,
                    // and a later Unknown is ignored.
                    MissionExecutionState.NotExecuting -> {
                        when (curEState) {
                            MissionExecutionState.NotExecuting -> {}
                            MissionExecutionState.Executing.UnknownMission,
                            is MissionExecutionState.Executing.WaypointMission -> {
                                mutableEvents.emit(Aircraft.Event.RouteStarted)
                            }
                            is MissionExecutionState.Executing.Resuming -> {
                                mutableEvents.emit(Aircraft.Event.RouteResumed)
                            }
                            is MissionExecutionState.Paused -> {
                                mutableEvents.emit(Aircraft.Event.RoutePaused)
                            }
                            MissionExecutionState.Unknown -> {}
                        }
                    }
                    is MissionExecutionState.Executing.WaypointMission -> {
                        when (curEState) {
                            MissionExecutionState.Executing.UnknownMission -> {
                                // prevEState is a var that the collect lambda modifies, so Kotlin
                                // will not smart-cast it. The explicit cast cannot fail inside
                                // this branch.
                                emitReachWaypointIfLastWaypoint(prevEState as MissionExecutionState.Executing.WaypointMission)
                            }
                            is MissionExecutionState.Executing.WaypointMission -> {
                                // Only an index increase reports, and the flag is true only when
                                // the new index is 1. For example, going from 0 to 1 emits
                                // ReachWaypoint(true), going from 1 to 3 emits one
                                // ReachWaypoint(false), and a decrease emits nothing.
                                if (curEState.currentCommandIndex > (prevEState as MissionExecutionState.Executing.WaypointMission).currentCommandIndex) {
                                    mutableEvents.emit(
                                        Aircraft.Event.ReachWaypoint(
                                            curEState.currentCommandIndex == 1
                                        )
                                    )
                                }
                            }

                            // Stopping while on the last index counts as reaching the final
                            // waypoint.
                            MissionExecutionState.NotExecuting -> {
                                emitReachWaypointIfLastWaypoint(prevEState as MissionExecutionState.Executing.WaypointMission)
                            }
                            is MissionExecutionState.Executing.Resuming -> {}
                            MissionExecutionState.Unknown -> {}
                            is MissionExecutionState.Paused -> {
                                mutableEvents.emit(Aircraft.Event.RoutePaused)
                            }
                        }
                    }
                    is MissionExecutionState.Executing.Resuming -> {
                        // Going from Resuming into execution means the breakpoint was reached. The
                        // event is deferred like the resume narration, so a non-moving next state
                        // discards it.
                        when (curEState) {
                            is MissionExecutionState.Executing.WaypointMission,
                            MissionExecutionState.Executing.UnknownMission -> {
                                scheduleDeferredEvent {
                                    mutableEvents.emit(Aircraft.Event.ReachedBreakPoint)
                                }
                            }

                            is MissionExecutionState.Paused -> {
                                mutableEvents.emit(Aircraft.Event.RoutePaused)
                            }

                            is MissionExecutionState.Executing.Resuming,
                            MissionExecutionState.NotExecuting,
                            MissionExecutionState.Unknown -> {}
                        }
                    }
                }
                // Updated last so that the next value is compared with this one, even when this
                // one is Unknown.
                prevEState = curEState
            }
        }
    }

    private fun listenExecutorEvent(
        coroutineScope: CoroutineScope,
        executorEvent: Flow<ExecutorEvent>
    ) {
        coroutineScope.launch {
            executorEvent
                .distinctUntilChanged { prev, value ->
                    prev::class.java == value::class.java &&
                        (prev !is ExecutorEvent.ExecutionCompleted ||
                            value !is ExecutorEvent.ExecutionCompleted ||
                            prev.source == value.source)
                }
                .collect { event ->
                    log.atDebug().log("Executor event: {}", event)
                    when (event) {
                        is ExecutorEvent.ExecutionCanceled -> {
                            mutableEvents.emit(Aircraft.Event.RouteStopped)
                        }
                        is ExecutorEvent.ExecutionCompleted -> {
                            // Completions from any source other than Device emit nothing.
                            if (event.source == ExecutorEvent.Source.Device) {
                                mutableEvents.emit(Aircraft.Event.RouteCompleted)
                            }
                        }
                        is ExecutorEvent.ExecutionInterrupted,
                        is ExecutorEvent.ExecutionStarted,
                        is ExecutorEvent.Unspecified -> {
                            // No aircraft event for these signals.
                        }
                    }
                }
        }
    }

    companion object {
        @JvmField
        val log: Logger = LoggerFactory.getLogger(AircraftEvent::class.java)

        /**
         * How long a deferred narration waits for a following moving state before it is emitted by
         * its own timer.
         */
        val PendingNarrationGrace = 2.seconds
    }
}
