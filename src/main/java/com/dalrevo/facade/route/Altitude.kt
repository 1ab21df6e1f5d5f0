/*
 * A serializable height in meters, paired with the ReferenceSystem it is measured against.
 */
package com.dalrevo.facade.route

import com.dalrevo.facade.spatial.ReferenceSystem
import kotlinx.serialization.Serializable

@Serializable
data class Altitude(
    val meters: Double,
    val relativeTo: ReferenceSystem
)
