/*
 * Wraps one DeviceState in a data class, giving value-based equality and copy.
 */
package com.dalrevo.companion.ui.state

import com.dalrevo.facade.vehicle.DeviceState

data class AircraftData(val state: DeviceState)
