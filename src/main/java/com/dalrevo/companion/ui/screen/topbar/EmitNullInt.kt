/*
 * Emits a single null to a nullable Int collector, then returns.
 */
package com.dalrevo.companion.ui.screen.topbar

import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<Int?>.emitNullInt() = emit(null)
