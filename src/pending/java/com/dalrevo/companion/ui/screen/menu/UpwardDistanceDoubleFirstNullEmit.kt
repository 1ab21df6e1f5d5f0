/*
 * Sends one null to a nullable-Double flow collector; visible only within this file.
 */
package com.dalrevo.companion.ui.screen.menu

import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<Double?>.emitNull() = emit(null)
