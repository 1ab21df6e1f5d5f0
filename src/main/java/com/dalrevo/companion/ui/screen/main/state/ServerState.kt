/*
 * Lists four server states with Offline first, so its ordinal is 0.
 */
package com.dalrevo.companion.ui.screen.main.state

enum class ServerState {
    Offline,
    Incompatible,
    Online,
    UnknownVersion
}
