/*
 * Private suspending helper that emits a single null to its Boolean collector.
 */
package com.dalrevo.companion.ui.screen.menu

import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<Boolean?>.emitNull() {
    emit(null)
}
