/*
 * Debounces battery levels: each emitted level launches a delayed warning in the given scope and
 * cancels the previous launch, so only a level not followed by another emit within the delay is
 * reported.
 */
package com.dalrevo.companion.notifications

import com.dalrevo.companion.notifications.NotificationManager.BatteryLevel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

private class BatteryLevelCollector(
    private val coroutineScope: CoroutineScope,
    private val manager: NotificationManager,
) : FlowCollector<BatteryLevel> {

    /**
     * Warning launched by the latest emit; null until the first emit.
     */
    private var job: Job? = null

    override suspend fun emit(value: BatteryLevel) {
        // Cancel any prior wait before deciding on the new level.
        job?.cancel()
        job = coroutineScope.launch {
            BatteryLevelWarning(manager, value).warnAfterDelay()
        }
    }
}
