/*
 * Emits exactly one null to a nullable-string collector and returns.
 */
package com.dalrevo.facade.vehicle

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun stringListenNull(collector: FlowCollector<String?>) {
    collector.emit(null)
}
