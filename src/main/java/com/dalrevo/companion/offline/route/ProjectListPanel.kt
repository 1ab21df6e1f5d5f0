/*
 * Shows the missions loaded from a source as a searchable, refreshable list and lets the user pick
 * one with at least one route. ProjectListPanel starts the load and registers a retry callback. It
 * then switches on the view model's loading state to show an error, a spinner, or a search bar and
 * list. MissionList draws the column header and a pull-to-refresh list that marks the mission
 * whose route is currently opened. Each row is a MissionItem, and tapping it writes the mission
 * into the shared selectedProjectState that the caller reads.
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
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
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import kotlinx.coroutines.launch
import kotlinx.datetime.toJavaLocalDateTime
import org.koin.compose.koinInject

@Composable
internal fun ProjectListPanel(
    source: Source,
    selectedProjectState: MutableState<Mission?>,
    projectListViewModel: MissionListViewModel = viewModel(),
) {
    // The scope is bound to this composition, so a reload fired later through the callback is
    // cancelled once the panel leaves the screen.
    val scope = rememberCoroutineScope()
    // Keyed on source, so switching source cancels the previous effect and loads again for the new
    // one.
    LaunchedEffect(Unit, source) {
        launch {
            projectListViewModel.load(source)
        }

        // The reload is registered with LoginActionManager so it can be run again later by whoever
        // invokes the last called function, for example after a login.
        LoginActionManager.setLastCalledFunction {
            scope.launch { projectListViewModel.load(source) }
        }
    }

    // Each new state emitted by the view model recomposes the panel and picks one branch of the
    // when below.
    val missionsLoadingFlow = projectListViewModel.missionsLoadingStateFlow.collectAsState()
    val missionsLoadingState = missionsLoadingFlow.value

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        when (missionsLoadingState) {
            is RequestResult.Error -> ErrorPanel(missionsLoadingState.exception)
            RequestResult.Loading -> {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(8.dp, alignment = Alignment.CenterVertically),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Spinner(
                        modifier = Modifier.size(64.dp)
                    )
                    Text(
                        style = MaterialTheme.typography.titleMedium,
                        color = MaterialTheme.colorScheme.onSurface,
                        text = stringResource(R.string.please_wait)
                    )
                }
            }

            is RequestResult.Success -> {
                // The query is remembered inside the Success branch. If the state goes through
                // Loading and back to Success, the branch leaves composition and the search resets
                // to empty.
                val searchState = remember { mutableStateOf("") }
                // Filtering happens on every recomposition. An empty query matches every name,
                // because contains("") is true. Matching ignores case, and results are ordered
                // newest creationTime first.
                val missionsToShow = missionsLoadingState.value
                    .filter { it.name.contains(searchState.value, ignoreCase = true) }
                    .sortedByDescending { it.creationTime }
                SearchBar(
                    modifier = Modifier.height(48.dp),
                    searchQuery = searchState,
                    hintText = stringResource(R.string.search_project)
                )
                // A search that matches nothing shows the message below instead of an empty list.
                // So does a successful load that returned no missions.
                if (missionsToShow.isNotEmpty()) {
                    MissionList(
                        missions = missionsToShow,
                        selectedProjectState = selectedProjectState,
                        source = source,
                    )
                } else {
                    Row(
                        modifier = Modifier.fillMaxSize(),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(stringResource(R.string.no_projects_found))
                    }
                }
            }
        }
    }
}

/**
 * The default viewModel() resolves from the current ViewModelStoreOwner, so under the same owner
 * this is the instance the panel loaded from. The scroll position comes from that view model
 * rather than from local state.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun MissionList(
    missions: List<Mission>,
    selectedProjectState: MutableState<Mission?>,
    source: Source,
    model: MissionListViewModel = viewModel()
) {
    val routeLibrary = koinInject<RouteLibrary>()
    val missionListState by model.lazyListState.collectAsState()
    var isRefreshing by remember { mutableStateOf(false) }
    val pullRefreshState = rememberPullToRefreshState()
    // Kept across recompositions and rebuilt only when source, model or pullRefreshState change.
    // It keeps isRefreshing true while load runs, then clears it and snaps the indicator back to
    // its rest offset of 0.
    val onRefresh = remember<suspend () -> Unit>(source, model, pullRefreshState) {
        {
            isRefreshing = true
            model.load(source)
            isRefreshing = false
            pullRefreshState.snapTo(0f)
        }
    }
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The header widths (half the width, 50dp, 32dp, 130dp) match the ones MissionItem uses,
        // so the labels line up over the row values.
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

            Text(
                modifier = Modifier.width(50.dp),
                text = stringResource(R.string.routes),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.labelMedium,
            )

            // Empty slot above the per-row opened icon, keeping the Created column aligned.
            Box(modifier = Modifier.width(32.dp))

            Text(
                modifier = Modifier.width(130.dp),
                text = stringResource(R.string.created),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.labelMedium,
            )
        }

        HorizontalDivider(
            modifier = Modifier.fillMaxWidth()
        )

        // The refresh runs in viewModelScope, so it is tied to the view model's lifetime rather
        // than to this composable's.
        PullToRefreshBox(
            isRefreshing = isRefreshing,
            onRefresh = {
                model.viewModelScope.launch {
                    onRefresh()
                }
            },
            modifier = Modifier.fillMaxSize(),
            state = pullRefreshState,
            content = {
                val openedRoute by routeLibrary.openedRoute.collectAsState()
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = missionListState,
                ) {
                    // The opened route is collected once for the whole list. Each row compares its
                    // mission id with the opened route's mission id, which is false when nothing
                    // is open.
                    itemsIndexed(missions) { index, _ ->
                        val mission = missions[index]
                        MissionItem(
                            mission = mission,
                            selectedProjectState = selectedProjectState,
                            isOpened = openedRoute?.route?.mission?.id == mission.id
                        )
                        HorizontalDivider(
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                }
            }
        )
    }
}

/**
 * Draws one mission row: name, route count, an opened marker and the creation time. Tapping the
 * row selects the mission.
 */
@Composable
private fun MissionItem(
    mission: Mission,
    selectedProjectState: MutableState<Mission?>,
    isOpened: Boolean
) {
    // Missions without routes cannot be selected
    val handleProjectSelection = remember(mission, selectedProjectState) {
        { if (mission.routeCount != 0) selectedProjectState.value = mission }
    }
    // The whole padded row is the click target, not just the name text.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 8.dp, top = 10.dp, end = 5.dp, bottom = 10.dp)
            .clickable(onClick = handleProjectSelection),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A long name is cut to one line with an ellipsis, so it never pushes the other columns
        // out of their fixed widths.
        Text(
            modifier = Modifier.fillMaxWidth(0.5f),
            text = mission.name,
            color = MaterialTheme.colorScheme.onSurface,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
            style = MaterialTheme.typography.bodyLarge
        )

        Text(
            modifier = Modifier.width(50.dp),
            color = MaterialTheme.colorScheme.onSurface,
            text = mission.routeCount.toString(),
            style = MaterialTheme.typography.bodyMedium
        )

        // Only the mission whose route is currently open gets the icon. Every other row gets a
        // 32dp placeholder, so the creation time column stays in place.
        if (isOpened) {
            Icon(
                modifier = Modifier.padding(start = 10.dp),
                imageVector = ImageVector.vectorResource(R.drawable.currently_opened),
                contentDescription = stringResource(R.string.opened),
                tint = MaterialTheme.colorScheme.primary,
            )
        } else {
            Box(modifier = Modifier.size(32.dp))
        }

        // The kotlinx date-time is converted to java.time so it can be printed in the short
        // localized date-and-time style of the device's default locale.
        Text(
            modifier = Modifier.width(130.dp),
            color = MaterialTheme.colorScheme.onSurface,
            text = mission.creationTime
                .toJavaLocalDateTime().format(
                    DateTimeFormatter.ofLocalizedDateTime(
                        FormatStyle.SHORT
                    )
                ),
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
