/*
 * Adapts a flow of warning sets into a flow of sorted warning lists, sorting again on every
 * upstream emission.
 */
package com.dalrevo.companion.offline.route

import com.dalrevo.companion.offline.route.UploadPanelViewModel.Warning

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SortedWarningsFlow(val flow: Flow<Set<Warning>>) : Flow<List<Warning>> {
    override suspend fun collect(collector: FlowCollector<List<Warning>>) {
        flow.collect(SortedWarningsCollector(collector))
    }
}
