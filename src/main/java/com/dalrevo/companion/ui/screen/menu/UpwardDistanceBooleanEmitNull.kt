/*
 * Sends one null to a nullable-Boolean flow collector, suspending like any emit.
 */
package com.dalrevo.companion.ui.screen.menu

import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<Boolean?>.emitNull() = emit(null)
