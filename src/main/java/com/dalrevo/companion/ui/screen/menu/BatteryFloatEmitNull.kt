/*
 * Sends null to a nullable-Float collector through one suspend call.
 */
package com.dalrevo.companion.ui.screen.menu

import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<Float?>.emitNull() {
    emit(value = null)
}
