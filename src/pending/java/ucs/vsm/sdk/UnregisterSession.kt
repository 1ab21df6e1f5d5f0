/*
 * Forwards a session to the facade's unregister call without further handling.
 */
package ucs.vsm.sdk

private suspend fun UcsFacadeImpl.unregisterSession(session: VehicleSession) {
    unregister(session)
}
