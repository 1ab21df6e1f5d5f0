package com.dalrevo.companion.offline.route

import androidx.compose.runtime.MutableState

import com.dalrevo.companion.route.Mission

// Resets the selected mission and reloads the UgCS route list.
internal suspend fun clearSelectedAndLoadUcsRouteList(
    selectedMissionState: MutableState<Mission?>,
    model: RouteListViewModel,
    mission: Mission
) {
    // Cleared first, so the selection is already null while the new list loads.
    selectedMissionState.value = null
    model.loadList(Source.Ucs, mission)
}
