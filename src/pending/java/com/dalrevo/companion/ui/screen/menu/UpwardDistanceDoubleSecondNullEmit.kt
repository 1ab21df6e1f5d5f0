/*
 * Sends one null to a nullable-Double collector; being file-private, it coexists with the
 * identically named helper.
 */
package com.dalrevo.companion.ui.screen.menu

import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<Double?>.emitNull() = emit(null)
