/*
 * Command arguments carrying a single object id, tagged with the name object_id.
 */
package com.dalrevo.companion.commands

import kotlinx.serialization.Serializable
import ucs.vsm.sdk.commands.CommandArgs
import ucs.vsm.sdk.commands.Name

@Serializable
internal class RouteLibSyncArgs(@Name("object_id") val objectId: Int) : CommandArgs
