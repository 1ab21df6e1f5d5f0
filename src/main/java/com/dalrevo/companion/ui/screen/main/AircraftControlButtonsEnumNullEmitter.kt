/*
 * Sends a null ControlMode through the receiving collector, suspending just like emit.
 */
package com.dalrevo.companion.ui.screen.main

import com.dalrevo.vsm.telemetry.known.ControlMode
import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<ControlMode?>.emitNull() {
    emit(null)
}
