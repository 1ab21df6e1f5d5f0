/*
 * Shows a full-screen mission browser that lists projects from one of two sources, the Ucs server
 * or local storage, and then the routes of a chosen project. The view model owns the active
 * source, and a local `selectedProjectState` decides the view: null shows the source tabs and the
 * project list, and a `Mission` shows its routes. The header's back button goes through an
 * `Event.Definition` that is also handed to the route list. Only when `raiseEvent` reports
 * `Ignored` does back step from routes to projects, or from projects to the main panel.
 */
package com.dalrevo.companion.offline.route

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dalrevo.companion.R
import com.dalrevo.companion.route.Mission
import com.dalrevo.companion.ui.screen.main.MainActivity
import org.koin.compose.currentKoinScope
import ucs.vsm.sdk.ConnectionState
import ucs.vsm.sdk.UcsFacade

@Composable
fun ProjectRouteLibrary(
    modifier: Modifier = Modifier,
    openedPanel: MutableState<MainActivity.OpenedPanel>,
    model: MissionRouteLibraryViewModel = viewModel()
) {
    // Collecting `uiState` here means each `changeSource` call from a tab recomposes the screen
    // with the new source.
    val uiState by model.uiState.collectAsState()
    val scope = currentKoinScope()
    // Keying `remember` on the Koin scope resolves the facade once per scope instead of on every
    // recomposition.
    val ucsFacade = remember(scope) { scope.get<UcsFacade>() }
    // Only `ConnectionState.Connected` counts as connected, so every other state makes the Ucs
    // source show the not-connected message.
    val isConnectedToUgcs = ucsFacade.connectionState.collectAsState().value is ConnectionState.Connected
    val selectedProjectState = remember { mutableStateOf<Mission?>(null) }
    // The same definition serves two roles: its `event` goes to `RouteListPanel` as `error`, and
    // its `raiseEvent` drives the back button.
    val definition = Event.create()
    Surface(modifier = modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize()) {
            ProjectRouteLibraryHeader(selectedProjectState) {
                definition.onBackBtnPressed(selectedProjectState, openedPanel)
            }
            // The tabs appear only while no project is selected, so the source cannot change while
            // a project's routes are shown.
            if (selectedProjectState.value == null) {
                TabRow(
                    selectedTabIndex = if (uiState.source == Source.Ucs) 0 else 1,
                    containerColor = MaterialTheme.colorScheme.background
                ) {
                    Tab(
                        selected = uiState.source == Source.Ucs,
                        onClick = {
                            model.changeSource(Source.Ucs)
                        },
                        text = {
                            Text(
                                text = stringResource(R.string.from_ugcs)
                            )
                        }
                    )
                    Tab(
                        selected = uiState.source == Source.LocalStorage,
                        onClick = {
                            model.changeSource(Source.LocalStorage)
                        },
                        text = {
                            Text(
                                text = stringResource(R.string.from_local_storage)
                            )
                        }
                    )
                }
            }
            Row(modifier = Modifier.fillMaxSize()) {
                // The connection check comes before the selection check. If the connection drops
                // while a Ucs project is open, the message replaces the route list but the
                // selection is kept, and the routes show again on reconnect.
                if (uiState.source == Source.Ucs && !isConnectedToUgcs) {
                    Row(
                        modifier = Modifier.fillMaxSize(),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(R.string.not_connected_to_ugcs),
                            color = MaterialTheme.colorScheme.onSurface,
                            style = MaterialTheme.typography.titleMedium
                        )
                    }
                } else {
                    if (selectedProjectState.value != null) {
                        // `openMainScreen` switches straight to the main panel and leaves
                        // `selectedProjectState` as it is, so the same project is still selected
                        // if this screen is shown again while the state survives.
                        RouteListPanel(
                            selectedProject = selectedProjectState,
                            source = uiState.source,
                            openMainScreen = {
                                openedPanel.value = MainActivity.OpenedPanel.Main
                            },
                            error = definition.event
                        )
                    } else {
                        // The project list gets the mutable selection, so picking a project there
                        // swaps this branch for the route list on the next recomposition.
                        ProjectListPanel(uiState.source, selectedProjectState)
                    }
                }
            }
        }
    }
}

/**
 * Back is a two-step fallback taken only when `raiseEvent` returns `Ignored`. With a project open,
 * it clears the selection and returns to the project list. With no project open, it switches to
 * the main panel. A `Handled` result changes neither state.
 */
private fun Event.Definition.onBackBtnPressed(
    selectedProjectState: MutableState<Mission?>,
    openedPanel: MutableState<MainActivity.OpenedPanel>
) {
    when (raiseEvent()) {
        Event.HandlingResult.Handled -> {}
        Event.HandlingResult.Ignored ->
            if (selectedProjectState.value == null) {
                openedPanel.value = MainActivity.OpenedPanel.Main
            } else {
                selectedProjectState.value = null
            }
    }
}

@Composable
private fun ProjectRouteLibraryHeader(
    selectedProjectState: MutableState<Mission?>,
    onBack: () -> Unit,
) {
    // The header is 45dp tall with 8dp padding. The back icon is pinned to the start, and the
    // title is centred in the whole Box, independent of the button's width.
    Box(
        modifier = Modifier
            .height(45.dp)
            .fillMaxWidth()
            .padding(8.dp),
    ) {
        // Back button
        Row(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .width(40.dp)
                .height(40.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                painter = painterResource(R.drawable.back_settings),
                contentDescription = "",
                modifier = Modifier
                    .clickable(onClick = onBack)
                    .align(Alignment.CenterVertically),
                tint = MaterialTheme.colorScheme.onSurface
            )
        }

        // Title
        selectedProjectState.value
            .let { project ->
                if (project == null) {
                    Text(
                        text = stringResource(R.string.select_project),
                        modifier = Modifier.align(Alignment.Center),
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.titleLarge
                    )
                } else {
                    // A long mission name is limited to 700dp and one line and is cut with an
                    // ellipsis, which keeps it within the fixed header height.
                    Text(
                        text = project.name,
                        modifier = Modifier
                            .align(Alignment.Center)
                            .widthIn(max = 700.dp),
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.titleLarge,
                    )
                }
            }
    }
}
