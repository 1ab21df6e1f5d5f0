/*
 * Turns mission operator events into executor events on the executor's _events flow. Start events
 * are ignored. Update events cancel any pending finish job. Finish events launch a delayed
 * completion in scope and store that job in the shared reference so a later update can reach it.
 * Stop events emit a cancellation at once.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.mission

import com.dalrevo.facade.Phrase
import com.dalrevo.facade.vehicle.route.ExecutorEvent
import kotlin.jvm.internal.Ref
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class ExecutionEventCollector(
    private val sendExecutionFinishJob: Ref.ObjectRef<Job?>,
    private val scope: CoroutineScope,
    private val executor: M300MissionExecutor,
) : FlowCollector<DjiMissionOperatorEvent> {
    override suspend fun emit(value: DjiMissionOperatorEvent) {
        when (value) {
            DjiMissionOperatorEvent.ExecutionStart -> { }
            is DjiMissionOperatorEvent.ExecutionUpdate -> sendExecutionFinishJob.element?.cancel()
            is DjiMissionOperatorEvent.ExecutionFinish -> {
                // Delay the completion event; a following execution update cancels it
                sendExecutionFinishJob.element = scope.launch {
                    // Finish at t=0 and update at t=100 ms: the job is cancelled during this delay
                    // and emits nothing. An update at t=400 ms comes too late.
                    delay(300.milliseconds)
                    // This reads whatever job the reference holds now, which may be a newer one
                    // launched by a later ExecutionFinish.
                    if (sendExecutionFinishJob.element?.isCancelled != true) {
                        executor._events.emit(
                            ExecutorEvent.ExecutionCompleted(
                                Phrase.RouteCompleted.localized,
                                ExecutorEvent.Source.Vsm
                            )
                        )
                    }
                }
            }

            // A pending finish job is left untouched here, so a completion may still follow this
            // cancellation.
            DjiMissionOperatorEvent.ExecutionStopped -> {
                executor._events.emit(
                    ExecutorEvent.ExecutionCanceled(
                        Phrase.RouteCanceled.localized,
                        ExecutorEvent.Source.Vsm
                    )
                )
            }
        }
    }
}
