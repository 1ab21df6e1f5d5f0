package com.dalrevo.ucs.hci.facade

import java.net.InetAddress

/**
 * Only host and port have defaults; user name and password must always be given.
 */
data class ConnectionConfiguration(
    val host: InetAddress? = null,
    val port: Int = 3334,
    val userName: String,
    val password: String
)
