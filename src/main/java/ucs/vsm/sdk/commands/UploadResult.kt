/*
 * Upload outcome: a route id, with the action map and status optional.
 */
package ucs.vsm.sdk.commands

data class UploadResult(
    val routeId: Int,
    val actionsMap: MissionActionsMap? = null,
    val status: String? = null
)
