/*
 * Holds the NTRIP server address, port, credentials and mount point; every field defaults to empty
 * or zero.
 */
package com.dalrevo.facade.rtk

data class NtripSettings(
    val url: String = "",
    val login: String = "",
    val port: Int = 0,
    val password: String = "",
    val mountPoint: String = ""
) {
    /**
     * True only when all five fields keep their defaults; it is computed once at construction, and
     * copy() recomputes it.
     */
    val isEmpty = url.isEmpty() && port == 0 && login.isEmpty() && mountPoint.isEmpty() && password.isEmpty()
}
