/*
 * Pairs a connection flag with a display name; neither has a default.
 */
package com.dalrevo.companion.ui.screen.main.state

data class ConnectionStatus(
    val isConnected: Boolean,
    val name: String
)
