/*
 * Serializable payload record whose two enum values are nullable but have no default, so decoding
 * still requires them.
 */
package com.dalrevo.facade.route

import kotlinx.serialization.Serializable

@Serializable
data class Payload(
    val code: String,

    val wpmlEnumValue: Int?,
    val wpmlSubEnumValue: Int?,

    val configuration: PayloadConfiguration? = null,

    val custom: CustomPayload? = null
)
