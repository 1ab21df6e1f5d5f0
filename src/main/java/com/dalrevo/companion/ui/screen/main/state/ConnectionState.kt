/*
 * Holds two connection flags, each false unless passed in.
 */
package com.dalrevo.companion.ui.screen.main.state

data class ConnectionState(
    val ucsConnected: Boolean = false,
    val skyHubConnected: Boolean = false
)
