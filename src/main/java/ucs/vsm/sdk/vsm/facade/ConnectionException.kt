/*
 * Represents connection failures as a sealed hierarchy that callers can match exhaustively. A
 * failure is either general or a peer rejection that carries the remote peer's info. A rejection
 * is made locally with a typed reason, or by the remote side with a UcsException as cause.
 */
package ucs.vsm.sdk.vsm.facade

import ucs.vsm.sdk.UcsFacade

sealed class ConnectionException(
    msg: String,
    cause: Throwable? = null
) : Throwable(msg, cause) {

    class General(
        msg: String,
        cause: Throwable? = null
    ) : ConnectionException(msg, cause)

    sealed class PeerRejected(
        msg: String,
        cause: Throwable? = null
    ) : ConnectionException(msg, cause) {

        abstract val remote: UcsFacade.PeerInfo

        /**
         * Uses the reason's description as the message and sets no cause.
         */
        class ByLocal(
            override val remote: UcsFacade.PeerInfo,
            val reason: Reason
        ) : PeerRejected(reason.description, null) {

            sealed class Reason {

                abstract val description: String

                override fun toString() : String {
                    return description
                }

                data class IncompatibleVersion(
                    override val description: String
                ) : Reason()

                /**
                 * Other is open so more specific reasons can extend it, unlike
                 * IncompatibleVersion, which is a data class.
                 */
                open class Other(override val description: String) : Reason()
            }
        }

        /**
         * Takes its message from the UcsException, or "Unknown error." when that is null, and
         * keeps the exception as the cause.
         */
        class ByRemote(
            override val remote: UcsFacade.PeerInfo,
            cause: UcsException,
        ) : PeerRejected(cause.message ?: "Unknown error.", cause) {

            // The cause passed to the constructor is always a UcsException.
            override val cause: UcsException
                get() = super.cause as UcsException
        }
    }
}
