package com.dalrevo.ucs.client

/**
 * A request refused by the ground station's HCI server: [errorCode] is one of [ErrorCodes], the
 * message is the server's text.
 */
class UcsException(message: String?, val errorCode: Int = ErrorCodes.GENERAL) : Exception(message) {

    object ErrorCodes {
        const val GENERAL = 0

        /** The request needs a licence that the station doesn't have. */
        const val LICENSE_CONSTRAINT = 1
    }
}
