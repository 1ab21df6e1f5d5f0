/*
 * Shows the routes of the selected project and covers them while a route operation runs.
 * RouteListPanel loads the list whenever the source or the project changes, gives the login
 * manager a callback that loads it again, and lets the model close a route-operation error on a
 * back press. It then draws, from the model's loading state, an error panel, a spinner, or a
 * search bar over RouteList. RouteList owns the pull-to-refresh state and builds one RouteItem per
 * route, wiring its open, save and delete taps to model calls whose completion lambdas reload the
 * list or clear the selected project. Any route operation state other than Opened is drawn over
 * the whole panel on a surface-coloured box, using PleaseWait for running steps and Message for
 * finished ones.
 */
package com.dalrevo.companion.offline.route

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDone
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dalrevo.companion.R
import com.dalrevo.companion.route.Mission
import com.dalrevo.companion.ui.RequestResult
import com.dalrevo.companion.ui.components.SearchBar
import com.dalrevo.companion.ui.components.Spinner
import com.dalrevo.companion.ui.components.theme.alertWarning
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import kotlinx.coroutines.launch
import kotlinx.datetime.toJavaLocalDateTime
import org.koin.compose.koinInject

/**
 * The routes of the selected project from [source]: a spinner, an error or a searchable list.
 * Tapping a route opens it and returns to the main screen through [openMainScreen]. The back press
 * raised on [error] first closes an error of a route operation, if one is shown.
 */
@Composable
internal fun RouteListPanel(
    selectedProject: MutableState<Mission?>,
    source: Source,
    openMainScreen: () -> Unit,
    error: Event,
    model: RouteListViewModel = viewModel(),
) {
    // The caller shows this panel only while a project is selected.
    val mission = selectedProject.value ?: return
    // The login callback launches its reload in this scope, which is tied to the composition, so a
    // reload requested after the panel has left the composition does not run.
    val scope = rememberCoroutineScope()
    // Keyed on source and mission: a change of either cancels the running load, starts a new one
    // and hands the login manager a callback bound to the new pair.
    LaunchedEffect(source, mission) {
        // Launched as a child of the effect so the body goes on to set the login callback without
        // waiting for the load to finish.
        launch { loadRouteListForPanel(model, source, mission) }
        // After a login the list of this source is loaded again.
        LoginActionManager.setLastCalledFunction {
            scope.launch { loadRouteListFromPanelItem(model, source, mission) }
        }
    }
    // The caller makes a new event on each of its compositions, so the handler is added to each.
    LaunchedEffect(error) {
        // The handler answers Handled only when the model reports that it closed an error; with no
        // error shown it answers Ignored.
        error.listen {
            if (model.closeErrorIfAny()) Event.HandlingResult.Handled else Event.HandlingResult.Ignored
        }
    }

    // Both flows drive recomposition: loadingState picks what the list area shows,
    // routeOperationState picks the cover drawn on top of it.
    val loadingState by model.loadingState.collectAsState()
    val operationState by model.routeOperationState.collectAsState()

    Box(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Bound to a local val so the smart casts to Error and Success hold inside the
            // branches, which a delegated property would not allow.
            when (val state = loadingState) {
                is RequestResult.Error -> ErrorPanel(state.exception)
                RequestResult.Loading -> PleaseWait(stringResource(R.string.please_wait))
                is RequestResult.Success -> {
                    // Remembered inside the Success branch, so the query survives recompositions
                    // but starts empty again after the list has gone through Loading or Error.
                    val searchState = remember { mutableStateOf("") }
                    // Runs on every recomposition: a route matches when its name contains the
                    // query in any case, so an empty query keeps every route, and the newest
                    // creation time comes first. For example, the query "ab" keeps "Lab 2" and
                    // "ABC" and drops "Route 7".
                    val routesToShow = state.value
                        .filter { it.name.contains(searchState.value, ignoreCase = true) }
                        .sortedByDescending { it.creationTime }
                    SearchBar(
                        modifier = Modifier.height(48.dp),
                        searchQuery = searchState,
                        hintText = stringResource(R.string.search_route)
                    )
                    // A project without routes and a query that matches none show the same
                    // message.
                    if (routesToShow.isNotEmpty()) {
                        RouteList(routesToShow, source, mission, selectedProject, openMainScreen, model)
                    } else {
                        Row(
                            modifier = Modifier.fillMaxSize(),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(stringResource(R.string.no_routes_found))
                        }
                    }
                }
            }
        }

        // A running or just finished route operation covers the list until the view model
        // clears it. Opened is cleared at once, the main screen follows.
        operationState?.takeIf { it != RouteListViewModel.RouteOperationState.Opened }?.let { state ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.surface)
            ) {
                // Opened is filtered out by the takeIf above, so its branch never draws; it only
                // keeps the when exhaustive.
                when (state) {
                    is RouteListViewModel.RouteOperationState.Error -> ErrorPanel(state.exception)
                    RouteListViewModel.RouteOperationState.Opening ->
                        PleaseWait(stringResource(R.string.route_opening))
                    RouteListViewModel.RouteOperationState.ProcessingRoute ->
                        PleaseWait(stringResource(R.string.route_processing))
                    RouteListViewModel.RouteOperationState.OpeningElevation ->
                        PleaseWait(stringResource(R.string.route_loading_elevation))
                    RouteListViewModel.RouteOperationState.Deleting ->
                        PleaseWait(stringResource(R.string.route_deleting))
                    RouteListViewModel.RouteOperationState.Saved ->
                        Message(stringResource(R.string.route_saved))
                    RouteListViewModel.RouteOperationState.Deleted ->
                        Message(stringResource(R.string.route_deleted))
                    RouteListViewModel.RouteOperationState.Opened -> Unit
                }
            }
        }
    }
}

/**
 * A 64 dp spinner with a caption 8 dp below it, centred in the whole area; used while the list
 * loads and for each running route operation.
 */
@Composable
private fun PleaseWait(text: String) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(8.dp, alignment = Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spinner(modifier = Modifier.size(64.dp))
        Text(
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onSurface,
            text = text
        )
    }
}

/**
 * A centred caption without a spinner, for operations that have finished.
 */
@Composable
private fun Message(text: String) {
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = text,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.titleMedium
        )
    }
}

/**
 * Column headers followed by a pull-to-refresh list of the given, already filtered and sorted,
 * routes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun RouteList(
    routes: List<RouteListViewModel.Route>,
    source: Source,
    mission: Mission,
    selectedProject: MutableState<Mission?>,
    openMainScreen: () -> Unit,
    model: RouteListViewModel,
) {
    // Injected here only to know which route is opened, so its row can be marked.
    val routeLibrary = koinInject<RouteLibrary>()
    // The scroll state is held by the view model rather than remembered here, so it outlives this
    // composable.
    val listState by model.lazyListState.collectAsState()
    // Drives the indicator of PullToRefreshBox; only onRefresh changes it.
    var isRefreshing by remember { mutableStateOf(false) }
    val pullRefreshState = rememberPullToRefreshState()
    // Remembered per source, mission, model and pull state, so the refresh always loads the
    // current project of the current source; a change of any key builds a new lambda.
    val onRefresh = remember<suspend () -> Unit>(source, mission, model, pullRefreshState) {
        {
            isRefreshing = true
            loadRouteListForPanel(model, source, mission)
            isRefreshing = false
            // Snaps the pull indicator back to its rest position, without animation, once the load
            // has returned.
            pullRefreshState.snapTo(0f)
        }
    }
    Column(modifier = Modifier.fillMaxSize()) {
        // Header widths match RouteItem: half the row for the name, 128 dp for the marker and
        // actions, 130 dp for the creation time, so the columns line up.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                modifier = Modifier.fillMaxWidth(0.5f),
                text = stringResource(R.string.name),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.labelMedium,
            )
            // Slot of the opened marker and the action buttons.
            Box(modifier = Modifier.width(128.dp))
            Text(
                modifier = Modifier.width(130.dp),
                text = stringResource(R.string.created),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.labelMedium,
            )
        }
        HorizontalDivider(modifier = Modifier.fillMaxWidth())

        // Started in the view model's scope, which outlives this composable.
        PullToRefreshBox(
            isRefreshing = isRefreshing,
            onRefresh = { model.viewModelScope.launch { routeListRefresh(onRefresh) } },
            modifier = Modifier.fillMaxSize(),
            state = pullRefreshState,
        ) {
            // Read inside the refresh box content; a change of the opened route moves the marker
            // to another row.
            val openedRoute by routeLibrary.openedRoute.collectAsState()
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
            ) {
                // The key lambda handed to indexedItemKey maps a route to its id; both helpers get
                // the same list that count is taken from.
                items(
                    count = routes.size,
                    key = indexedItemKey({ _, route -> (route as RouteListViewModel.Route).id }, routes),
                    contentType = indexedItemNull(routes),
                ) { index ->
                    val route = routes[index]
                    // A row is marked when the library's opened route has this route's id as its
                    // ucsId; with nothing opened, no row is marked.
                    RouteItem(
                        route = route,
                        source = source,
                        isOpened = openedRoute?.route?.ucsId == route.id,
                        onOpen = {
                            model.openRoute(source, route) { routeListItemAdapter(openMainScreen) }
                        },
                        onSave = {
                            model.getFromServer(route) {
                                // A first copy and an update both show the new state of the route.
                                if (route.state == RouteListViewModel.State.Remote) {
                                    loadUcsRouteList(model, mission)
                                } else {
                                    reloadUcsRouteList(model, mission)
                                }
                            }
                        },
                        onDelete = {
                            model.delete(source, mission, route) {
                                // No route of the project is left in the library: back to the
                                // project list.
                                clearSelectedAndLoadUcsRouteList(selectedProject, model, mission)
                            }
                        },
                    )
                    HorizontalDivider(modifier = Modifier.fillMaxWidth())
                }
            }
        }
    }
}

/**
 * One row per route: name, opened marker, the local copy's state with its actions, and the
 * creation time. Tapping it opens the route.
 */
@Composable
private fun RouteItem(
    route: RouteListViewModel.Route,
    source: Source,
    isOpened: Boolean,
    onOpen: () -> Unit,
    onSave: () -> Unit,
    onDelete: () -> Unit,
) {
    // The whole row opens the route on tap; the icon buttons inside it take their own taps before
    // the row does.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onOpen)
            .padding(start = 8.dp, top = 4.dp, end = 5.dp, bottom = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The name gets half the row on one line and is cut with an ellipsis, matching the header
        // column.
        Text(
            modifier = Modifier.fillMaxWidth(0.5f),
            text = route.name,
            color = MaterialTheme.colorScheme.onSurface,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
            style = MaterialTheme.typography.bodyLarge
        )

        Row(
            modifier = Modifier.width(128.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The 32 dp box stays even when empty, so the state icons keep their place whether or
            // not the row is opened.
            Box(modifier = Modifier.size(32.dp), contentAlignment = Alignment.Center) {
                if (isOpened) {
                    Icon(
                        imageVector = ImageVector.vectorResource(R.drawable.currently_opened),
                        contentDescription = stringResource(R.string.opened),
                        tint = MaterialTheme.colorScheme.primary,
                    )
                }
            }
            // Only the server's list tells whether a local copy is missing or outdated.
            if (source == Source.Ucs) {
                // Remote and Outdated offer onSave; Synchronized shows a plain icon in a 48 dp
                // box, the size of an IconButton's touch target, so it lines up with the buttons
                // of other rows.
                when (route.state) {
                    RouteListViewModel.State.Remote -> IconButton(onClick = onSave) {
                        Icon(Icons.Default.Download, contentDescription = stringResource(R.string.save_locally))
                    }
                    RouteListViewModel.State.SavedLocally.Outdated -> IconButton(onClick = onSave) {
                        Icon(
                            Icons.Default.Sync,
                            contentDescription = stringResource(R.string.update_local_copy),
                            tint = alertWarning,
                        )
                    }
                    RouteListViewModel.State.SavedLocally.Synchronized -> Box(
                        modifier = Modifier.size(48.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            Icons.Default.CloudDone,
                            contentDescription = stringResource(R.string.saved_locally),
                            tint = MaterialTheme.colorScheme.primary,
                        )
                    }
                }
            }
            // Delete sits outside the Ucs check, so it is offered for any local copy, outdated or
            // synchronized, from either source.
            if (route.state is RouteListViewModel.State.SavedLocally) {
                IconButton(onClick = onDelete) {
                    Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.delete))
                }
            }
        }

        // Converted from the kotlinx type to java.time and formatted in the device locale's short
        // date-time style.
        Text(
            modifier = Modifier.width(130.dp),
            color = MaterialTheme.colorScheme.onSurface,
            text = route.creationTime
                .toJavaLocalDateTime().format(
                    DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT)
                ),
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
