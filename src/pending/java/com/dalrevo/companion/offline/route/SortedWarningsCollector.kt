/*
 * Turns each warning set into a list sorted by the warning comparator, so consumers see comparator
 * order instead of set iteration order.
 */
package com.dalrevo.companion.offline.route

import com.dalrevo.companion.offline.route.UploadPanelViewModel.Warning

import kotlinx.coroutines.flow.FlowCollector

class SortedWarningsCollector(val collector: FlowCollector<List<Warning>>) :
    FlowCollector<Set<Warning>> {
    override suspend fun emit(warnings: Set<Warning>) {
        collector.emit(
            warnings.sortedWith(WarningSortComparator())
        )
    }
}
