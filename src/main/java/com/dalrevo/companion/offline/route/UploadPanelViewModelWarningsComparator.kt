/*
 * Sorts warnings by delegating to compareValues, which returns zero for the same instance and
 * otherwise calls Warning's own compareTo.
 */
package com.dalrevo.companion.offline.route

import java.util.Comparator

import kotlin.comparisons.compareValues

// Orders warnings by their natural order.
class UploadPanelViewModelWarningsComparator<T : Comparable<T>>: Comparator<UploadPanelViewModel.Warning> {

    override fun compare(a: UploadPanelViewModel.Warning, b: UploadPanelViewModel.Warning): Int {
        return compareValues(a, b)
    }

}
