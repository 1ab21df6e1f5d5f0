/*
 * Decides whether to connect to a peer by mapping its info to Accepted or Rejected with a reason;
 * FirstWin accepts every peer.
 */
package ucs.vsm.sdk

import ucs.vsm.sdk.vsm.facade.ConnectionException

public fun interface ConnectionAcceptor {

    public fun shouldConnectTo(peerInfo: UcsFacade.PeerInfo): Result

    public object FirstWin : ConnectionAcceptor {
        override fun shouldConnectTo(peerInfo: UcsFacade.PeerInfo): Result = Result.Accepted
    }

    public sealed class Result {
        public data object Accepted : Result()

        public data class Rejected(val reason: ConnectionException.PeerRejected.ByLocal.Reason) : Result() {
            /**
             * Wraps a plain message in the Other reason.
             */
            public constructor(message: String) : this(ConnectionException.PeerRejected.ByLocal.Reason.Other(message))
        }
    }

}
