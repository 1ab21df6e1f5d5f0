/*
 * Compose dialogs for choosing a server to connect to and for warning when a server's version is
 * not supported. ShowServerListDialog lists the active servers from ConnectionViewModel. Tapping a
 * row either asks the view model to select that server or, for an incompatible server with a known
 * version, composes ShowNotSupportServerVersionDialog. That warning can compose the server list
 * again. Both dialogs are tied to the Koin-injected DialogController by their DialogType, and each
 * opens the other through a remembered flag that it clears in the same composition pass.
 */
package com.dalrevo.companion.ui.screen.topbar

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.dalrevo.companion.Application
import com.dalrevo.companion.R
import com.dalrevo.companion.ui.components.dialog.DialogController
import com.dalrevo.companion.ui.components.dialog.DialogType
import com.dalrevo.companion.ui.components.dialog.DialogWithHeaderAndBottomBar
import com.dalrevo.companion.ui.components.dialog.ShowDialog
import com.dalrevo.companion.ui.components.theme.rounded12
import com.dalrevo.companion.ui.components.theme.ugcsGreen
import com.dalrevo.companion.ui.screen.main.state.ServerListRecord
import com.dalrevo.companion.ui.screen.main.state.ServerState
import com.dalrevo.companion.ui.viewmodels.ConnectionViewModel
import org.koin.compose.koinInject
import ucs.vsm.sdk.PeerVersion
import ucs.vsm.sdk.TwoPartVersion
import ucs.vsm.sdk.UcsFacade

/**
 * Warning dialog for a server whose version is below the supported minimum; its content links back
 * to the server list.
 */
@Composable
fun ShowNotSupportServerVersionDialog(
    version: TwoPartVersion,
    connectionViewModel: ConnectionViewModel
) {
    val dialogController: DialogController = koinInject()

    var showServerList by remember { mutableStateOf(false) }

    // The flag is cleared during the same composition, so ShowServerListDialog is composed only in
    // the pass where the flag was true and is dropped on the next recomposition.
    if (showServerList) {
        ShowServerListDialog(connectionViewModel)
        showServerList = false
    }

    ShowDialog(dialogController, DialogType.IncompatibleServerVersion) { modifier: Modifier ->
        DialogWithHeaderAndBottomBar(
            modifier = modifier,
            title = stringResource(R.string.invalid_version_server_title),
            onDismiss = dialogController::close
        ) {
            // The content's callback only sets the flag, and the recomposition that follows
            // composes the server list branch above.
            NotSupportDialogContent(version) { showServerList = true }
        }
    }
}

/**
 * Server picker dialog, sized to a 450dp wide, full-height, semi-transparent Scaffold with a top
 * bar, a bottom bar and a scrolling list of server rows.
 */
@Composable
fun ShowServerListDialog(
    connectionViewModel: ConnectionViewModel
) {
    val dialogController: DialogController = koinInject()
    val ucsFacade: UcsFacade = koinInject()

    var showDialog by remember { mutableStateOf(false) }
    // Holds the version of the last tapped incompatible server and stays null until one is tapped.
    var incompatibleVersion by remember {
        mutableStateOf<TwoPartVersion?>(null)
    }

    // Copied into a local val because a delegated var cannot be smart-cast to non-null.
    val version = incompatibleVersion
    // Both the flag and a version are required, and the flag is reset at once, in the same way as
    // in the warning dialog.
    if (showDialog && version != null) {
        ShowNotSupportServerVersionDialog(version, connectionViewModel)
        showDialog = false
    }

    ShowDialog(dialogController, DialogType.ServerList) { modifier: Modifier ->
        val servers by connectionViewModel.activeServers.collectAsState(emptyList())
        // The server list starts as an empty list until activeServers emits, and uiState is passed
        // to the top bar.
        val uiState by connectionViewModel.uiState.collectAsState()

        val scrollState = rememberScrollState()
        // Read during composition because the click lambda runs outside composition, where
        // CompositionLocal values cannot be read.
        val lifecycleOwner = LocalLifecycleOwner.current

        Scaffold(
            modifier = modifier then Modifier
                .clip(rounded12)
                .width(450.dp)
                .fillMaxHeight()
                .alpha(0.85f),
            topBar = { ServerListTopBar(ucsFacade, uiState) },
            bottomBar = { ServerListBottomBar(dialogController) },
            content = { paddingValues ->
                Column(
                    modifier = Modifier
                        .padding(paddingValues)
                        .verticalScroll(scrollState)
                ) {
                    servers.forEach { server ->
                        ServerListItem(server) {
                            // An incompatible server opens the version warning instead of connecting
                            if (server.state == ServerState.Incompatible && server.version != null) {
                                incompatibleVersion = server.version
                                showDialog = true
                            } else {
                                // Any other state, including an incompatible server whose version
                                // is null, goes straight to selection with the captured lifecycle
                                // owner.
                                connectionViewModel.selectServer(server, lifecycleOwner)
                            }
                        }
                    }
                }
            }
        )
    }
}

/**
 * One server row, with a radio button, a name or address, an optional version, and a state label
 * at the end.
 */
@Composable
private fun ServerListItem(
    server: ServerListRecord,
    onItemClick: () -> Unit
) {
    // With indication set to null, tapping the row shows no ripple.
    val interactionSource = remember { MutableInteractionSource() }
    Row(
        modifier = Modifier
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onItemClick
            )
            .padding(top = 8.dp, end = 24.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The radio button runs the same callback as the row, so either tap has the same effect.
        RadioButton(
            selected = server.isSelected,
            onClick = onItemClick,
            colors = RadioButtonDefaults.colors(selectedColor = ugcsGreen),
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A row with a name shows the address beneath it in the secondary color. Without a
            // name, the address takes the primary style. If hostAddress is null, the row shows an
            // empty string.
            if (!server.name.isNullOrEmpty()) {
                Text(
                    text = server.name,
                    style = MaterialTheme.typography.bodyLarge
                )
                Text(
                    text = server.address.hostAddress ?: "",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium
                )
            } else {
                Text(
                    text = server.address.hostAddress ?: "",
                    style = MaterialTheme.typography.bodyLarge
                )
            }
            if (server.version != null) {
                // A PeerVersion is printed in its Core string format and any other version type
                // with toString, both with a "v" prefix.
                val version = server.version
                Text(
                    text = "v${
                        if (version is PeerVersion) version.toString(PeerVersion.StringFormat.Core)
                        else version.toString()
                    }",
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
        // Only the Offline, Incompatible and UnknownVersion states get a trailing label.
        // Incompatible fills in Application.ucsMinVersion as the required minimum, and Online
        // shows nothing.
        when (server.state) {
            ServerState.Offline ->
                Text(
                    text = stringResource(R.string.offline),
                    style = MaterialTheme.typography.bodySmall
                )

            ServerState.Incompatible ->
                Text(
                    text = stringResource(R.string.incompatible, Application.ucsMinVersion),
                    style = MaterialTheme.typography.bodySmall
                )

            ServerState.UnknownVersion ->
                Text(
                    text = stringResource(R.string.unknown_version),
                    style = MaterialTheme.typography.bodySmall
                )

            ServerState.Online -> {
            }
        }
    }
}
