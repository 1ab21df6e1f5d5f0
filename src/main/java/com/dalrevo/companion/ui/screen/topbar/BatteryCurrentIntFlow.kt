/*
 * Converts each upstream Float to Int by truncating toward zero, so 3.9f gives 3 and -3.9f gives
 * -3. A null stays null.
 */
package com.dalrevo.companion.ui.screen.topbar

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class BatteryCurrentIntFlow(
    private val upstream: Flow<Float?>
) : Flow<Int?> {
    override suspend fun collect(collector: FlowCollector<Int?>) {
        upstream.collect {
            collector.emit(it?.toInt())
        }
    }
}
