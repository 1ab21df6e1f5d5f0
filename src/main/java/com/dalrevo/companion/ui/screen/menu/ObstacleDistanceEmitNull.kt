/*
 * Sends null to a nullable-Double collector through one suspend call.
 */
package com.dalrevo.companion.ui.screen.menu

import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<Double?>.emitNull() {
    emit(value = null)
}
