/*
 * Returns a reference to the receiver controller's downlinkLevel property.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

@Suppress("NOTHING_TO_INLINE")
private inline fun M300FlightController.downlinkLevelRef() = ::downlinkLevel
