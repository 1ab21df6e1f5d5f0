/*
 * Serializable payload command argument; command holds Base64 text that Gpr decodes.
 */
package com.dalrevo.facade.vehicle.skyhub

import kotlinx.serialization.Serializable
import ucs.vsm.sdk.commands.CommandArgs

@Serializable
class PayloadArgs(
    val command: String,
) : CommandArgs
