package ucs.vsm.sdk

/**
 * The [ConnectionState] of a [UcsFacade] is the state of the connection to the (VSM) environment.
 */
public sealed class ConnectionState {

    /**
     * No connection exists, so there is no peer info and no close handle.
     */
    public object NotConnected : ConnectionState()

    /**
     * @property peer Information about the connected peer/environment.
     * @property close This can be used to close the connection once it is established.
     */
    public class Connected(public val peer: UcsFacade.PeerInfo, public val close: suspend () -> Unit) : ConnectionState()

}
