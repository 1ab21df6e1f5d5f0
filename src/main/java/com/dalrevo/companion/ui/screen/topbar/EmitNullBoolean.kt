/*
 * Emits a single null to a nullable Boolean collector, then returns.
 */
package com.dalrevo.companion.ui.screen.topbar

import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<Boolean?>.emitNullBoolean() = emit(null)
