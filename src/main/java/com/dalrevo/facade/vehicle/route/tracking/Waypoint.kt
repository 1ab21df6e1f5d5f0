/*
 * Pairs a location with the mission command index it belongs to.
 */
package com.dalrevo.facade.vehicle.route.tracking

import com.dalrevo.facade.route.Location

data class Waypoint(val location: Location, val index: Int)
