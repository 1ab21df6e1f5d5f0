/*
 * A connection is either absent or connected with a usable facade.
 */
package ucs.vsm.sdk.vsm.facade

sealed interface ConnectionState {

    object NotConnected : ConnectionState

    data class Connected(
        val ucs: IUcsVsmFacade
    ) : ConnectionState
}
