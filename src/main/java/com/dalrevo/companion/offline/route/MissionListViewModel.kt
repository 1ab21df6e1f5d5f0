/*
 * Loads the mission list from local storage or from the UCS facade and publishes the outcome as
 * Loading, Success or Error through one state flow for the UI to observe. Each load call first
 * resets the state to Loading, so observers see that state again before the new result arrives.
 * The ViewModel also holds the list scroll state.
 */
package com.dalrevo.companion.offline.route

import androidx.compose.foundation.lazy.LazyListState
import androidx.lifecycle.ViewModel
import com.dalrevo.companion.adapters.toFacadeObject
import com.dalrevo.companion.route.Mission
import com.dalrevo.companion.route.MissionRepository
import com.dalrevo.companion.route.RouteInfoRepository
import com.dalrevo.companion.ui.RequestResult
import com.dalrevo.ucs.hci.facade.IUcsHciFacade
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.koin.java.KoinJavaComponent.inject
import timber.log.Timber

internal class MissionListViewModel : ViewModel() {

    private val hciFacade: IUcsHciFacade by inject(IUcsHciFacade::class.java)
    private val missionRepository: MissionRepository by inject(MissionRepository::class.java)
    private val routeInfoRepository: RouteInfoRepository by inject(RouteInfoRepository::class.java)

    private val _missionLoadingStateFlow =
        MutableStateFlow<RequestResult<List<Mission>>>(RequestResult.Loading)
    val missionsLoadingStateFlow = _missionLoadingStateFlow.asStateFlow()

    /**
     * The LazyListState is kept in the ViewModel, so the scroll position lives as long as the
     * ViewModel rather than the composable.
     */
    private val _lazyListState = MutableStateFlow(LazyListState())
    val lazyListState = _lazyListState.asStateFlow()

    /**
     * Load missions from the [source].
     */
    suspend fun load(source: Source) {
        _missionLoadingStateFlow.value = RequestResult.Loading

        when (source) {
            Source.LocalStorage -> {
                try {
                    // Local missions are stored without a route count, so each one is copied with
                    // the size of its route list, which costs one repository query per mission.
                    val missions = missionRepository.list().map {
                        val routeCount = routeInfoRepository.list(it)
                        it.copy(routeCount = routeCount.size)
                    }
                    _missionLoadingStateFlow.value =
                        RequestResult.Success(missions)
                } catch (e: Throwable) {
                    Timber.e(e, "Failed to load the missions list from the local storage.")
                    _missionLoadingStateFlow.value =
                        RequestResult.Error(e)
                }
            }
            Source.Ucs -> {
                try {
                    val domainMissions = hciFacade.getMissions().map { it.toFacadeObject() }
                    _missionLoadingStateFlow.value =
                        RequestResult.Success(domainMissions)
                } catch (t: Throwable) {
                    // If the coroutine was cancelled, this rethrows the cancellation instead of
                    // reporting it as a loading error.
                    currentCoroutineContext().ensureActive()
                    Timber.e(t, "Mission list loading failed.")
                    _missionLoadingStateFlow.value =
                        RequestResult.Error(t)
                }
            }
        }
    }
}
