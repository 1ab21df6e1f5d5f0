/*
 * Serializable elevation source details; each field is optional and defaults to null.
 */
package com.dalrevo.companion.route.elevation

import kotlinx.serialization.Serializable

@Serializable
data class ElevationSourceMetadata(
    val access: String? = null,
    val pyramidBaseLevel: Int? = null,
    val version: Long? = null
)
