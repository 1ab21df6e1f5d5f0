/*
 * Holds an optional location and an optional armed flag for originLocationResolver.
 */
package com.dalrevo.facade.vehicle.utils

import ucs.vsm.sdk.spatial.Location

data class OriginLocation(
    val location: Location?,
    val isArmed: Boolean?,
)
