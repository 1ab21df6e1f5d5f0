/*
 * Emits one null into a nullable Boolean collector and returns once it is accepted.
 */
package com.dalrevo.companion.offline.route

import kotlinx.coroutines.flow.FlowCollector

private suspend fun rthSettingsEmitNullTwo(collector: FlowCollector<Boolean?>) {
    collector.emit(null)
}
