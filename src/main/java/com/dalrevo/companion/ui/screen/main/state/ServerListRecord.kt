/*
 * Describes one server list entry; name and version may be null, but address and state may not.
 */
package com.dalrevo.companion.ui.screen.main.state

import java.net.InetAddress

import ucs.vsm.sdk.TwoPartVersion

data class ServerListRecord(
    val address: InetAddress,
    val name: String?,
    val version: TwoPartVersion?,
    val state: ServerState,
    val isSelected: Boolean
)
