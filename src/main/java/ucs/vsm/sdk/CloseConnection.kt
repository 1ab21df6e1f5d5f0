/*
 * Closes the Connected state's ucs link; any other state fails the cast.
 */
package ucs.vsm.sdk

import ucs.vsm.sdk.vsm.facade.ConnectionState

internal suspend fun closeConnection(connection: ConnectionState) {
    (connection as ConnectionState.Connected).ucs.close()
}
