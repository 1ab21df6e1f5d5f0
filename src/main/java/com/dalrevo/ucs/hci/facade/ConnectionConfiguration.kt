/*
 * Connection target and login; host may be null, and port defaults to DEFAULT_PORT.
 */
package com.dalrevo.ucs.hci.facade

import java.net.InetAddress

data class ConnectionConfiguration(
    val host: InetAddress? = null,
    val port: Int = DEFAULT_PORT,
    val userName: String,
    val password: String
) {
    companion object {
        const val DEFAULT_PORT = 3334
    }
}
