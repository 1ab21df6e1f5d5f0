/*
 * Sends null downstream through this collector, suspending just as emit does.
 */
package com.dalrevo.facade.vehicle.subsystems

import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<Boolean?>.emitNull() = emit(null)
