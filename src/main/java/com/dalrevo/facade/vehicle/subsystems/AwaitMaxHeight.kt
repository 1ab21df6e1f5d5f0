/*
 * Suspends until maxAltitude yields a non-null value, skipping nulls, and returns it.
 */
package com.dalrevo.facade.vehicle.subsystems

import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

suspend fun awaitMaxHeight(controller: FlightController): Int = controller.maxAltitude.filterNotNull().first()
