/*
 * Holds the five NTRIP connection fields as raw strings, port included.
 */
package com.dalrevo.companion.ui.state

data class NtripUserInput(
    val ntripHost: String,
    val port: String,
    val user: String,
    val password: String,
    val mountPoint: String
)
