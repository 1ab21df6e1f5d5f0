/*
 * Keeps the state of a route-upload panel by merging three sources into one immutable
 * UploadRouteUiState held in a MutableStateFlow: the connected aircraft's flight controller, the
 * route opened in the route library, and the user's edits. Warnings live in a separate set that is
 * exposed sorted by severity. The init block launches collectors in viewModelScope that copy
 * aircraft limits and settings into the state through the same public handlers the panel calls, so
 * those values get the same digit filtering and range checks as typed input. Distance and height
 * limits are checked against the route in combine pipelines. Each pipeline clears stale warnings,
 * then asks the flight controller to validate, waiting up to two seconds for a takeoff location.
 * The start point (first waypoint, breakpoint from tracking progress, or a chosen waypoint) is
 * resolved by resolveStartFrom, which isTtf also uses.
 */
package com.dalrevo.companion.offline.route

import androidx.compose.ui.graphics.Color
import androidx.lifecycle.viewModelScope
import com.dalrevo.companion.Application
import com.dalrevo.companion.R
import com.dalrevo.companion.ui.components.CompanionViewModel
import com.dalrevo.companion.ui.components.theme.alertCritical
import com.dalrevo.companion.ui.components.theme.alertOk
import com.dalrevo.companion.ui.components.theme.alertWarning
import com.dalrevo.companion.widgets.map.TrackingService
import com.dalrevo.facade.Phrase
import com.dalrevo.facade.buildPath
import com.dalrevo.facade.route.FailsafeAction
import com.dalrevo.facade.route.Location
import com.dalrevo.facade.route.MissionAction
import com.dalrevo.facade.vehicle.RcFlightMode
import com.dalrevo.facade.vehicle.listenBoolean
import com.dalrevo.facade.vehicle.route.validation.ValidationException
import com.dalrevo.facade.vehicle.route.validation.Validator
import com.dalrevo.facade.vehicle.subsystems.ObstacleAvoidance
import com.dalrevo.vsm.telemetry.known.LatLon
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.Duration.Companion.seconds
import org.koin.java.KoinJavaComponent.inject

/**
 * flatMapLatest and mapLatest are experimental coroutine operators, so the class opts in.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class UploadPanelViewModel(val application: Application) : CompanionViewModel(application) {

    /**
     * Resolved lazily from Koin. Its openedRoute is read both as a flow and, in
     * onStartWpNumberInputChange, through .value.
     */
    private val routeLibrary: RouteLibrary by inject(RouteLibrary::class.java)

    /**
     * The single source of panel state. Every change goes through update, an atomic
     * compare-and-set, so the many collectors started in init do not overwrite each other's
     * fields.
     */
    private val _uiState = MutableStateFlow(UploadRouteUiState())

    private val trackingService: TrackingService by inject(TrackingService::class.java)

    val uiState: StateFlow<UploadRouteUiState> = _uiState.asStateFlow()

    /**
     * Emits only when the pair of route guid and modification id changes. Re-emissions of the same
     * route version therefore do not reset the start-from choice in the collector at 181. A null
     * route yields the pair (null, null).
     */
    private val openedRouteChanges: Flow<OpenedRoute?> = routeLibrary.openedRoute
        .distinctUntilChangedBy { it?.route?.guid to it?.route?.modificationUuid }

    /**
     * Recomputes whether the route, transformed for the selected start point, is TTF whenever the
     * start option, the start waypoint text or the route version changes. mapLatest cancels a
     * computation made stale by a newer input.
     */
    val isTtf: Flow<Boolean> = combine(
        uiState.map { it.startFromOption to it.startWp }.distinctUntilChanged(),
        openedRouteChanges
    ) { _, openedRoute -> openedRoute }
        .mapLatest { openedRoute ->
            if (openedRoute == null) return@mapLatest false
            // An unusable start point, such as waypoint text that does not parse, falls back to
            // the beginning instead of failing. Any other exception reaches catch, which emits
            // false, after which the flow completes.
            runCatching { resolveStartFrom(openedRoute) }
                .getOrElse { StartFrom.beginning() }
                .transform(openedRoute).route.isTTF
        }
        .catch { emit(false) }

    /**
     * Set plus and minus return new sets, so every update replaces the whole set and StateFlow
     * observers see the change.
     */
    private val _warnings = MutableStateFlow<Set<Warning>>(sortedSetOf())

    /**
     * Sorted by Warning.compareTo, which puts Error first, then Warning, then Info. Sorting is
     * stable, so warnings of the same level keep the set's iteration order.
     */
    val warnings: Flow<List<Warning>> = _warnings.asStateFlow().map { it.sorted() }

    /**
     * The altitude origin of the flight controller placed on the opened route's ground, lowered by
     * the altitude correction. Only a location whose ground elevation is known is emitted.
     */
    private val takeoffLocation: Flow<Location> = combine(
        routeLibrary.openedRoute.filterNotNull(),
        aircraft.flatMapLatest { it?.fc?.altitudeOriginLocationFields ?: flowOf(null) },
        uiState.map { it.takeoffPointAltitudeCorrection }
    ) { openedRoute, latLon, correction -> uploadPanelTakeoffLocation(openedRoute, latLon, correction) }
        .filterNotNull()

    /**
     * Emits the field selected by [selector] each time it changes.
     */
    private fun <T> changesOf(
        selector: (UploadRouteUiState) -> T
    ): Flow<T> = _uiState.map(selector).distinctUntilChanged()

    /**
     * Besides the panel, the collector at 215 calls this with the route's stored value. The change
     * retriggers the correction warning at 114, takeoffLocation and the altitude check at 239.
     */
    fun updateTakeoffPointAltitudeCorrection(newValue: Double) {
        _uiState.update {
            it.copy(takeoffPointAltitudeCorrection = newValue)
        }
    }

    /**
     * Each launch below is an independent collector cancelled with viewModelScope. No launch waits
     * for another, so, for example, an aircraft limit may be validated against the default range
     * before the platform range arrives.
     */
    init {
        viewModelScope.run {
            // mode is null when there is no aircraft or the mode is unknown. In that case
            // npModeSelected becomes false, which blocks allFieldsValid, but the warning is added
            // only when a known mode is not Positioning.
            launch {
                aircraft.flatMapLatest { it?.fc?.rcFlightMode ?: flowOf(null) }
                    .map { mode -> mode?.let { it == RcFlightMode.Positioning } }
                    .collect { npMode ->
                        _uiState.update { it.copy(npModeSelected = npMode == true) }
                        _warnings.update {
                            if (npMode == false) it + Warning.NotNormalPositioningMode
                            else it - Warning.NotNormalPositioningMode
                        }
                    }
            }

            // Swaps any existing correction warning for one carrying the new value. Example: 5.0
            // then 0.0 first adds TakeoffPointAltitudeCorrection(5.0), then only removes it.
            launch {
                changesOf { it.takeoffPointAltitudeCorrection }.collect { correction ->
                    val warningsIterator = _warnings.value.iterator()
                    val currentWarning =
                        warningsIterator.asSequence()
                            .filterIsInstance<Warning.TakeoffPointAltitudeCorrection>()
                            .firstOrNull()

                    if (currentWarning != null) {
                        _warnings.update { it.minus(currentWarning) }
                    }
                    if (correction != 0.0) {
                        _warnings.update { it.plus(Warning.TakeoffPointAltitudeCorrection(correction)) }
                    }
                }
            }

            // aircraftConnected is one of the conditions of allFieldsValid.
            launch {
                aircraft.map { it != null }.collect { connected ->
                    _uiState.update { it.copy(aircraftConnected = connected) }
                }
            }

            // Only the upper bound comes from the platform. The lower bound stays as held in
            // state, so a platform range of 0..500 yields 20..500 for both altitude ranges. A
            // platform maximum below the lower bound gives an empty range, which every value then
            // fails.
            launch {
                aircraft.flatMapLatest { it?.fc?.maxAltitudeRange ?: flowOf(null) }.filterNotNull().map { it.last }
                    .collect { platformMaxAltitude ->
                        _uiState.update {
                            it.copy(
                                maxAltitudeRange = it.maxAltitudeRange.first..platformMaxAltitude,
                                rthAltitudeRange = it.rthAltitudeRange.first..platformMaxAltitude
                            )
                        }
                    }
            }

            // Same scheme as above: with the default state, a platform maximum of 3000 gives
            // 15..3000.
            launch {
                aircraft.flatMapLatest { it?.fc?.maxDistanceRange ?: flowOf(null) }.filterNotNull().map { it.last }
                    .collect { platformMaxDistance ->
                        _uiState.update {
                            it.copy(distanceLimitRange = it.distanceLimitRange.first..platformMaxDistance)
                        }
                    }
            }

            // Continue has no panel counterpart and toRcLostAction throws on it. The
            // continue-on-loss switch is fed from the route at 261 instead.
            launch {
                aircraft.flatMapLatest { it?.fc?.rcLostAction ?: flowOf(null) }.filterNotNull()
                    .collect { action ->
                        if (action != FailsafeAction.Continue) {
                            onSelectRcLostAction(action.toRcLostAction())
                        }
                    }
            }

            // Passed as text so the aircraft's limit is filtered and range-checked like typed
            // input. The handler also revalidates the RTH altitude.
            launch {
                aircraft.flatMapLatest { it?.fc?.maxAltitude ?: flowOf(null) }.filterNotNull()
                    .collect { altitudeLimit ->
                        onMaxAltitudeChange(altitudeLimit.toString())
                    }
            }

            // Drops stale limit warnings as soon as a route is present. The pipelines at 222 and
            // 239 then re-add whatever still applies.
            launch {
                routeLibrary.openedRoute.filterNotNull().map { it.route }.collect {
                    clearDistanceLimitWarning()
                    clearHeightLimitWarning()
                }
            }

            // reset clears startFromOptionChosenByUser, so the default is always applied here. The
            // default is Breakpoint when the tracking service holds partial progress for this
            // route, else FirstWp.
            launch {
                openedRouteChanges.collect { openedRoute ->
                    reset()
                    // On each route version, the flag below is false for a null route and for a
                    // route with no selectable waypoints.
                    onStartFromDefault(breakpointWaypointNumber(openedRoute) != null)
                    _uiState.update {
                        it.copy(
                            waypointSelectionAvailable =
                                openedRoute?.selectableWaypointNumbers?.isEmpty() == false
                        )
                    }
                }
            }

            // Goes through the same filtering and range check as typed text. The stored value then
            // triggers the route check at 222.
            launch {
                aircraft.flatMapLatest { it?.fc?.maxDistance ?: flowOf(null) }.filterNotNull()
                    .collect { distanceLimit ->
                        onMaxDistanceLimitChanged(distanceLimit.toString())
                    }
            }

            // Toggling the flag reruns the distance pipeline at 222.
            launch {
                aircraft.flatMapLatest { it?.fc?.isDistanceCheckEnabled ?: flowOf(null) }.filterNotNull()
                    .collect { enabled ->
                        switchMaxDistanceLimitEnabled(enabled)
                    }
            }

            // Checked against rthAltitudeRange and against the current maxAltitude text.
            launch {
                aircraft.flatMapLatest { it?.fc?.rthAltitude ?: flowOf(null) }.filterNotNull()
                    .collect { rthAltitude ->
                        onRthAltitudeChange(rthAltitude.toString())
                    }
            }

            // Routes without a stored correction leave the current value unchanged.
            launch {
                routeLibrary.openedRoute.map { it?.route?.takeoffPointAltitudeCorrection }.filterNotNull()
                    .collect { correction ->
                        updateTakeoffPointAltitudeCorrection(correction)
                    }
            }

            // The combine lambda suspends, so validation runs inside it and collect() only drives
            // it. The range is a trigger only: its value is read from state inside
            // validateDistanceLimit. Nothing is validated until a first distance limit arrives,
            // because the state starts with null.
            launch {
                combine(
                    routeLibrary.openedRoute.filterNotNull(),
                    changesOf { it.distanceLimit }.filterNotNull(),
                    changesOf { it.distanceLimitRange },
                    changesOf { it.isDistanceLimitEnabled }
                ) { openedRoute, distanceLimit, _, isDistanceLimitEnabled ->
                    clearDistanceLimitWarning()
                    // With the check disabled, the warning cleared above stays cleared and the
                    // field counts as valid.
                    if (isDistanceLimitEnabled) {
                        validateDistanceLimit(openedRoute, distanceLimit)
                    } else {
                        // Without a distance check on the aircraft the limit needs no validation.
                        _uiState.update { it.copy(isDistanceLimitValid = true, distanceLimitValidationMessage = null) }
                    }
                }.collect()
            }

            // Waits for all five inputs, so without an aircraft reporting its altitude origin no
            // height check runs at all.
            launch {
                combine(
                    routeLibrary.openedRoute.filterNotNull(),
                    changesOf { it.maxAltitude }.filterNotNull(),
                    changesOf { it.maxAltitudeRange },
                    aircraft.flatMapLatest { it?.fc?.altitudeOriginLocationFields ?: flowOf(null) }.filterNotNull(),
                    changesOf { it.takeoffPointAltitudeCorrection }
                ) { openedRoute, maxAltitude, maxAltitudeRange, homeLocation, correction ->
                    val routeMaxAltitude = openedRoute.calculateMaxAltitudeRelativeTo(homeLocation, correction)
                    // Example: the highest Move is 620 m above the corrected ground and the range
                    // is 20..500. The text then gets 620 and 500. A null altitude (unknown
                    // elevation or no Move actions) produces no warning.
                    val exceedWarning = routeMaxAltitude?.takeIf { it > maxAltitudeRange.last }?.let {
                        Phrase.RouteMaxAltitudeExceedsPlatformMaxAltitude.getLocalized(it.toInt(), maxAltitudeRange.last)
                    }
                    // Returned rather than acted on here, so the warning and validation steps run
                    // in collect.
                    Triple(openedRoute, maxAltitude, exceedWarning)
                }.collect { (openedRoute, maxAltitude, exceedWarning) ->
                    clearHeightLimitWarning()
                    // Added only after clearHeightLimitWarning, so the set holds at most the
                    // current exceed warning.
                    exceedWarning?.let { text ->
                        _warnings.update { it + Warning.RouteMaxAltitudeExceedsPlatformMaxAltitude(text) }
                    }
                    // When the exceed warning exists, the flight controller check is skipped and
                    // the field is marked invalid without an error mark.
                    validateHeightLimit(openedRoute, maxAltitude, exceedWarning != null)
                }
            }

            launch {
                // true when the route's RC loss action is Continue, false for any other action.
                // Routes without a failsafe action leave the switch unchanged.
                routeLibrary.openedRoute.map { it?.route?.failsafe?.rcLossAction?.let { action -> action == FailsafeAction.Continue } }
                    .filterNotNull()
                    .collect { continueOnRcLost ->
                        switchContinueRouteOnRcLost(continueOnRcLost)
                    }
            }

            // combine emits only after all four sources have emitted once. A null RTH flag, as
            // with no aircraft, raises no RthDisabled warning.
            launch {
                combine(
                    aircraft.flatMapLatest { it?.fc?.isSmartRthEnabled ?: flowOf(null) },
                    Application.rcLink.listenBoolean<ObstacleAvoidance> { it.isHorizontalAvoidanceEnabledField },
                    Application.rcLink.listenBoolean<ObstacleAvoidance> { it.isUpwardAvoidanceEnabledField },
                    Application.rcLink.listenBoolean<ObstacleAvoidance> { it.isDownwardAvoidanceEnabledField }
                ) { rthEnabled, horizontal, upward, downward ->
                    (rthEnabled == false) to (horizontal == false && upward == false && downward == false)
                }.collect { (rthDisabled, obstacleAvoidanceTurnedOff) ->
                    _warnings.update {
                        // Both warnings are removed first, then re-added from the current values,
                        // so each emission fully decides them.
                        var warnings = it - Warning.RthDisabled - Warning.ObstacleAvoidanceTurnedOff
                        if (rthDisabled) warnings = warnings + Warning.RthDisabled
                        if (obstacleAvoidanceTurnedOff) warnings = warnings + Warning.ObstacleAvoidanceTurnedOff
                        warnings
                    }
                }
            }
        }
    }

    /**
     * Gives the highest Move altitude measured above the ground at location, with the ground
     * lowered by takeoffCorrection. Example: ground 120 with correction 5 gives 115; a highest
     * Move at 240 gives 125. Returns null when the elevation is unknown or the route has no Move
     * actions.
     */
    private fun OpenedRoute.calculateMaxAltitudeRelativeTo(
        location: LatLon,
        takeoffCorrection: Double
    ): Double? {
        val groundAltitude =
            elevationService.getGroundElevation(location.latitude, location.longitude)
                ?.minus(takeoffCorrection) ?: return null
        val absoluteMaxAltitude = route.missionActions.filterIsInstance<MissionAction.Move>()
            .maxOfOrNull { it.location.alt.meters } ?: return null
        return absoluteMaxAltitude - groundAltitude
    }

    /**
     * Parsing and range failures use error, an IllegalStateException, and reach the generic
     * handler. That handler only marks the field; a ValidationException from the controller also
     * adds a warning. Example: "" gives the empty-field message and "1.5" gives the integer
     * message.
     */
    private suspend fun validateDistanceLimit(openedRoute: OpenedRoute, distanceLimit: String) {
        try {
            val distanceLimitInt = distanceLimit.takeIf { it.isNotBlank() }
                ?.toIntOrNull()
                ?: error(
                    if (distanceLimit.isBlank())
                        application.getString(R.string.distance_limit_cannot_be_empty)
                    else
                        application.getString(R.string.distance_limit_must_be_a_integer_number)
                )

            // The range is read at call time, so a newer platform maximum already applies.
            val state = _uiState.value
            state.distanceLimitRange
                .takeIf { distanceLimitInt in it }
                ?: error(
                    application.getString(
                        R.string.distance_limit_must_be_in_range,
                        state.distanceLimitRange.first,
                        state.distanceLimitRange.last
                    )
                )

            (
                withTimeoutOrNull(2.seconds) { takeoffLocation.first() } ?: throw IllegalArgumentException(
                    application.getString(R.string.cannot_get_takeoff_location)
                )
            ).apply {
                // With no aircraft or flight controller, the chain yields null and the limit is
                // accepted. Only the first reported issue is surfaced.
                aircraft.first()?.fc
                    ?.validate(
                        openedRoute.route, listOf(
                            Validator.createRouteDistance(distanceLimitInt, this)
                        )
                    )
                    ?.takeIf { it.isNotEmpty() }?.first()?.let {
                        throw ValidationException(it.message)
                    }
                _uiState.update { it.copy(isDistanceLimitValid = true, distanceLimitValidationMessage = null) }
            }
        } catch (e: ValidationException) {
            handleDistanceValidationException(e)
        } catch (e: Throwable) {
            handleDistanceLimitValidationUnknownException(e)
        }
    }

    /**
     * Mirrors validateDistanceLimit. isExceedPlatformAltitude decides whether the controller is
     * consulted and what validity is stored.
     */
    private suspend fun validateHeightLimit(
        openedRoute: OpenedRoute,
        heightLimit: String,
        isExceedPlatformAltitude: Boolean
    ) {
        try {
            val heightLimitInt = heightLimit.takeIf { it.isNotBlank() }
                ?.toIntOrNull()
                ?: error(
                    if (heightLimit.isBlank())
                        application.getString(R.string.height_limit_cannot_be_empty)
                    else
                        application.getString(R.string.height_limit_must_be_a_integer_number)
                )

            val state = _uiState.value
            state.maxAltitudeRange
                .takeIf { heightLimitInt in it }
                ?: error(
                    application.getString(
                        R.string.height_limit_must_be_in_range,
                        state.maxAltitudeRange.first,
                        state.maxAltitudeRange.last
                    )
                )

            // The route already exceeds the platform, so the controller check is skipped.
            if (!isExceedPlatformAltitude) {
                (
                    withTimeoutOrNull(2.seconds) { takeoffLocation.first() } ?: throw IllegalArgumentException(
                        application.getString(R.string.cannot_get_takeoff_location)
                    )
                ).apply {
                    aircraft.first()?.fc
                        ?.validate(
                            openedRoute.route, listOf(
                                Validator.createRouteHeight(heightLimitInt, this)
                            )
                        )?.takeIf { it.isNotEmpty() }?.first()?.let {
                            throw ValidationException(it.message)
                        }
                }
            }
            // Reached on success. With the exceed flag, the field stays invalid while unmarked,
            // because the warning list carries the explanation.
            _uiState.update {
                it.copy(
                    isMaxAltitudeValid = !isExceedPlatformAltitude,
                    isMaxAltitudeMarkAsError = false,
                    maxAltitudeValidationMessage = null
                )
            }
        } catch (e: ValidationException) {
            handleHeightValidationException(e)
        } catch (e: Throwable) {
            handleHeightLimitValidationUnknownException(e)
        }
    }

    /**
     * The same text goes to the warning list and to the field message, falling back to the
     * localized unknown-error phrase.
     */
    private fun handleDistanceValidationException(e: ValidationException) {
        _warnings.update {
            it + Warning.RouteDistanceLimitExceeded(
                e.localizedMessage ?: Phrase.UnknownError.localized
            )
        }

        _uiState.update {
            it.copy(
                isDistanceLimitValid = false,
                distanceLimitValidationMessage = e.localizedMessage ?: Phrase.UnknownError.localized
            )
        }
    }

    /**
     * Sets both invalid and the error mark, unlike the exceed path at 388, which only invalidates.
     */
    private fun handleHeightValidationException(e: ValidationException) {
        _warnings.update {
            it + Warning.RouteHeightLimitExceeded(
                e.localizedMessage ?: Phrase.UnknownError.localized
            )
        }

        _uiState.update {
            it.copy(
                isMaxAltitudeValid = false,
                isMaxAltitudeMarkAsError = true,
                maxAltitudeValidationMessage = e.localizedMessage ?: Phrase.UnknownError.localized
            )
        }
    }

    /**
     * Matches by type, because these warnings carry message text and data-class equality would
     * need the same text. The set is returned unchanged when no such warning exists.
     */
    private fun clearDistanceLimitWarning() {
        _warnings.update {
            it.firstOrNull { it is Warning.RouteDistanceLimitExceeded }?.let { warning ->
                it - warning
            } ?: it
        }
    }

    /**
     * Removes the first warning of each of the two height-related types, in two independent
     * passes.
     */
    private fun clearHeightLimitWarning() {
        _warnings.update {
            it
                .let { state ->
                    state.firstOrNull {
                        it is Warning.RouteHeightLimitExceeded
                    }?.let { warning ->
                        state - warning
                    } ?: state
                }
                .let { state ->
                    state.firstOrNull {
                        it is Warning.RouteMaxAltitudeExceedsPlatformMaxAltitude
                    }?.let { warning ->
                        state - warning
                    } ?: state
                }
        }
    }

    /**
     * Parsing, range and timeout failures mark the field only. No warning entry is added.
     */
    private fun handleHeightLimitValidationUnknownException(e: Throwable) {
        _uiState.update {
            it.copy(
                isMaxAltitudeValid = false,
                isMaxAltitudeMarkAsError = true,
                maxAltitudeValidationMessage = e.localizedMessage ?: Phrase.UnknownError.localized
            )
        }
    }

    /**
     * Counterpart of the height handler above for the distance field.
     */
    private fun handleDistanceLimitValidationUnknownException(e: Throwable) {
        _uiState.update {
            it.copy(
                isDistanceLimitValid = false,
                distanceLimitValidationMessage = e.localizedMessage ?: Phrase.UnknownError.localized
            )
        }
    }

    /**
     * Used only by the collector at 158, which filters out Continue before calling.
     */
    private fun FailsafeAction.toRcLostAction(): RcLostAction {
        return when (this) {
            FailsafeAction.ReturnHome -> RcLostAction.ReturnHome
            FailsafeAction.Wait -> RcLostAction.Hover
            FailsafeAction.Land -> RcLostAction.Land
            FailsafeAction.Continue -> throw IllegalArgumentException("Cannot map Continue to view model type.")
        }
    }

    /**
     * Each part is truncated, not rounded. Example: 3725.9 gives "1h 2m 5s", 125 gives "2m 5s" and
     * 59.9 gives "59s". String.format uses the default locale.
     */
    fun formatTime(seconds: Double): String {
        val hours = (seconds / 3600).toInt()
        val minutes = ((seconds % 3600) / 60).toInt()
        val secs = (seconds % 60).toInt()
        return when {
            hours > 0 -> String.format("%dh %dm %ds", hours, minutes, secs)
            minutes > 0 -> String.format("%dm %ds", minutes, secs)
            else -> String.format("%ds", secs)
        }
    }

    /**
     * 1500 gives "1.5 km". 999.96 stays below the threshold and formats as "1000.0 m". The decimal
     * separator follows the default locale.
     */
    fun formatDistance(distanceMeters: Double): String =
        if (distanceMeters >= 1000) String.format("%.1f km", distanceMeters / 1000)
        else String.format("%.1f m", distanceMeters)

    /**
     * Marks the choice as made by the user, so onStartFromDefault keeps it, unless it is
     * Breakpoint and no track exists.
     */
    fun onStartFromChange(startFrom: StartFromOption) {
        _uiState.update { it.copy(startFromOption = startFrom, startFromOptionChosenByUser = true) }
    }

    /**
     * Reconciles [UploadRouteUiState.startFromOption] with the track availability computed
     * by the caller.
     *
     * Rules:
     *  - If no track is available but [StartFromOption.Breakpoint] is selected, fall back
     *    to [StartFromOption.FirstWp].
     *  - Otherwise, if the user has never explicitly chosen an option, select
     *    [StartFromOption.Breakpoint] when a track is available, else [StartFromOption.FirstWp].
     *  - If the user has explicitly picked an option, leave it alone.
     */
    fun onStartFromDefault(trackAvailable: Boolean) {
        // The first branch is checked first, so it overrides even a choice made by the user.
        _uiState.update { state ->
            when {
                !trackAvailable && state.startFromOption == StartFromOption.Breakpoint ->
                    state.copy(startFromOption = StartFromOption.FirstWp)

                !state.startFromOptionChosenByUser ->
                    state.copy(
                        startFromOption = if (trackAvailable) StartFromOption.Breakpoint
                        else StartFromOption.FirstWp
                    )

                else -> state
            }
        }
    }

    /**
     * The number is stored and validated before switching to Waypoint, so the Waypoint option is
     * never paired with the previous number.
     */
    fun onStartWaypointPicked(waypointNumber: Int) {
        onStartWpNumberInputChange(waypointNumber.toString())
        onStartFromChange(StartFromOption.Waypoint)
    }

    /**
     * Returns the 1-based waypoint number that the breakpoint option would resume
     * from for [openedRoute], or null if not eligible.
     */
    fun breakpointWaypointNumber(openedRoute: OpenedRoute?): Int? {
        openedRoute ?: return null
        val track = trackingService.getTrack(openedRoute.route)
        val progress = track.progress.value
        // Zero progress means nothing has been flown and completed means nothing is left, so
        // neither offers a breakpoint.
        if (progress.value == 0f || progress.isCompleted) return null

        return try {
            // Converts the 0-based index to a 1-based number: index 3 gives 4. Any failure while
            // building the path makes the breakpoint unavailable.
            openedRoute.route.buildPath().getCurrentWaypointIndexAtProgress(progress) + 1
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * The raw text is stored in finally whether or not it is valid, so the field shows what was
     * typed next to its message.
     */
    fun onStartWpNumberInputChange(newValue: String) {
        try {
            val value = newValue.toIntOrNull()
                ?: error(application.getString(R.string.wrong_format_for_start_waypoint_number))

            val route = routeLibrary.openedRoute.value
            if (route != null) {
                // Example: selectable numbers 1..12 with input "15" gives the range message with 1
                // and 12. An empty range gives the no-start-waypoint message instead.
                val numbers = route.selectableWaypointNumbers
                if (numbers.isEmpty()) {
                    error(application.getString(R.string.route_has_no_start_waypoint))
                }
                if (value !in numbers) {
                    error(
                        application.getString(
                            R.string.value_must_be_in_range,
                            "${numbers.first}",
                            "${numbers.last}"
                        )
                    )
                }
            } else if (value < 1) {
                error(application.getString(R.string.start_waypoint_number_cannot_be_less_than_1))
            }
            _uiState.update {
                it.copy(
                    startWpValid = true,
                    startWpNumberValidationMessage = null
                )
            }
        } catch (e: Throwable) {
            _uiState.update {
                it.copy(
                    startWpValid = false,
                    startWpNumberValidationMessage = e.localizedMessage
                        ?: Phrase.UnknownError.localized
                )
            }
        } finally {
            _uiState.update { it.copy(startWp = newValue) }
        }
    }

    /**
     * Non-digits are stripped first, so "12a0" is handled as "120". A digit string too long for
     * Int throws NumberFormatException, and the catch turns its message into the field message.
     */
    fun onRthAltitudeChange(newValue: String) {
        val filteredValue = newValue.filter { it.isDigit() }
        try {
            if (filteredValue.isBlank() || filteredValue.toInt() !in _uiState.value.rthAltitudeRange) {
                error(
                    application.getString(
                        R.string.value_must_be_in_range,
                        "${_uiState.value.rthAltitudeRange.first}",
                        "${_uiState.value.rthAltitudeRange.last}"
                    )
                )
            }

            // The RTH altitude may not exceed the maximum altitude. An empty or unparseable
            // maximum also fails. Example: range 20..500 with max "100" and input "150" gives the
            // exceed message.
            val maxAltitude = _uiState.value.maxAltitude?.toIntOrNull()
            if (maxAltitude == null || filteredValue.toInt() > maxAltitude) {
                error(application.getString(R.string.rth_alt_exceed_maximum_alt))
            }
            _uiState.update {
                it.copy(
                    rthAltitudeValid = true,
                    rthAltitudeValidationMessage = null
                )
            }
        } catch (e: Throwable) {
            _uiState.update {
                it.copy(
                    rthAltitudeValid = false,
                    rthAltitudeValidationMessage = e.localizedMessage
                        ?: Phrase.UnknownError.localized
                )
            }
        } finally {
            _uiState.update { it.copy(rthAltitude = filteredValue) }
        }
    }

    /**
     * Only the platform range is checked here. The route-based height check reruns in the pipeline
     * at 239 once maxAltitude changes.
     */
    fun onMaxAltitudeChange(newValue: String) {
        val filteredValue = newValue.filter { it.isDigit() }
        try {
            if (filteredValue.isBlank() || filteredValue.toInt() !in _uiState.value.maxAltitudeRange) {
                error(
                    application.getString(
                        R.string.value_must_be_in_range,
                        "${_uiState.value.maxAltitudeRange.first}",
                        "${_uiState.value.maxAltitudeRange.last}"
                    )
                )
            }

            _uiState.update {
                it.copy(
                    isMaxAltitudeValid = true,
                    isMaxAltitudeMarkAsError = false,
                    maxAltitudeValidationMessage = null
                )
            }
        } catch (e: Throwable) {
            _uiState.update {
                it.copy(
                    isMaxAltitudeValid = false,
                    isMaxAltitudeMarkAsError = true,
                    maxAltitudeValidationMessage = e.localizedMessage
                        ?: Phrase.UnknownError.localized
                )
            }
        } finally {
            _uiState.update { it.copy(maxAltitude = filteredValue) }
            // The RTH altitude's upper bound depends on the maximum altitude, so it is revalidated
            // after the new value is stored.
            _uiState.value.rthAltitude?.let { onRthAltitudeChange(it) }
        }
    }

    /**
     * Only checks the range. The stored text then triggers the route check at 222, which may
     * overwrite the validity set here.
     */
    fun onMaxDistanceLimitChanged(newValue: String) {
        val filteredValue = newValue.filter { it.isDigit() }
        try {
            if (filteredValue.isBlank() || filteredValue.toInt() !in _uiState.value.distanceLimitRange) {
                error(
                    application.getString(
                        R.string.value_must_be_in_range,
                        "${_uiState.value.distanceLimitRange.first}",
                        "${_uiState.value.distanceLimitRange.last}"
                    )
                )
            }

            _uiState.update {
                it.copy(
                    isDistanceLimitValid = true,
                    distanceLimitValidationMessage = null
                )
            }
        } catch (e: Throwable) {
            _uiState.update {
                it.copy(
                    isDistanceLimitValid = false,
                    distanceLimitValidationMessage = e.localizedMessage
                        ?: Phrase.UnknownError.localized
                )
            }
        } finally {
            _uiState.update { it.copy(distanceLimit = filteredValue) }
        }
    }

    fun switchMaxDistanceLimitEnabled(value: Boolean) {
        _uiState.update {
            it.copy(isDistanceLimitEnabled = value)
        }
    }

    /**
     * Reads the current state. Breakpoint passes the tracked progress as is, even when it is zero.
     * Waypoint fails with IllegalStateException when the text does not parse or startFromWaypoint
     * returns null, and isTtf catches that.
     */
    fun resolveStartFrom(openedRoute: OpenedRoute): StartFrom {
        val state = _uiState.value
        return when (state.startFromOption) {
            StartFromOption.FirstWp -> StartFrom.beginning()
            StartFromOption.Breakpoint ->
                StartFrom.progress(trackingService.getTrack(openedRoute.route).progress.value)
            StartFromOption.Waypoint ->
                state.startWp?.toIntOrNull()?.let { openedRoute.startFromWaypoint(it) }
                    ?: error(
                        application.getString(
                            R.string.invalid_start_waypoint_number,
                            state.startWp
                        )
                    )
        }
    }

    fun onSelectRcLostAction(rcLostAction: RcLostAction) {
        _uiState.update { it.copy(rcLostAction = rcLostAction) }
    }

    fun switchContinueRouteOnRcLost(value: Boolean) {
        _uiState.update { it.copy(continueRouteOnRcLost = value) }
    }

    fun showDialog(dialog: DialogType?) {
        _uiState.update { it.copy(showDialog = dialog) }
    }

    /**
     * Restores only the start-from fields. Limits, failsafe settings and their validation are
     * kept.
     */
    fun reset() {
        _uiState.update {
            it.copy(
                startWpValid = true,
                startWp = "1",
                startWpNumberValidationMessage = null,
                startFromOption = StartFromOption.FirstWp,
                startFromOptionChosenByUser = false
            )
        }
    }

    sealed class DialogType {
        data object TakeoffPointAltitudeCorrection : DialogType()
        class Error(val msg: String) : DialogType()
    }

    /**
     * compareTo looks only at level, so sorting groups by severity and any two warnings of the
     * same level compare as 0.
     */
    sealed class Warning(val level: Level) : Comparable<Warning> {

        sealed class Level(val color: Color) : Comparable<Level> {
            data object Info : Level(alertOk)
            data object Warning : Level(alertWarning)
            data object Error : Level(alertCritical)

            /**
             * Error is the smallest and Info the largest, so an ascending sort lists errors first.
             */
            override fun compareTo(other: Level): Int {
                return when (this) {
                    is Error -> if (other is Error) 0 else -1
                    is Warning -> when (other) {
                        is Error -> 1
                        is Warning -> 0
                        is Info -> -1
                    }

                    is Info -> if (other is Info) 0 else 1
                }
            }
        }

        override fun compareTo(other: Warning): Int {
            return level.compareTo(other.level)
        }

        data object ObstacleAvoidanceTurnedOff : Warning(Level.Warning)
        data object RthDisabled : Warning(Level.Warning)
        data object NotNormalPositioningMode : Warning(Level.Error)
        /**
         * These three carry text and are compared by data-class equality, which is why the clear
         * helpers match them by type.
         */
        data class RouteDistanceLimitExceeded(val message: String) : Warning(Level.Error)
        data class RouteHeightLimitExceeded(val message: String) : Warning(Level.Error)
        data class RouteMaxAltitudeExceedsPlatformMaxAltitude(val message: String) : Warning(Level.Error)
        data class TakeoffPointAltitudeCorrection(val meters: Double) : Warning(Level.Warning)
    }

    /**
     * Numeric inputs are held as strings so that invalid text can be kept and shown. The ranges
     * start at fixed lower bounds, and only their upper bounds are replaced from the platform.
     */
    data class UploadRouteUiState(
        val takeoffPointAltitudeCorrection: Double = 0.0,
        val startWpValid: Boolean = true,
        val startWp: String? = "1",
        val rthAltitudeValid: Boolean = true,
        val rthAltitude: String? = "20",
        val rthAltitudeRange: IntRange = 20..1500,
        val takeoffAltitudeValidationMessage: String? = null,
        val startWpNumberValidationMessage: String? = null,
        val rthAltitudeValidationMessage: String? = null,
        val aircraftConnected: Boolean = false,
        val warnings: List<Warning> = emptyList(),
        val showDialog: DialogType? = null,
        val rcLostAction: RcLostAction = RcLostAction.ReturnHome,
        val continueRouteOnRcLost: Boolean = false,
        val maxAltitude: String? = "20",
        val isMaxAltitudeValid: Boolean = true,
        val isMaxAltitudeMarkAsError: Boolean = false,
        val maxAltitudeRange: IntRange = 20..1500,
        val isDistanceLimitEnabled: Boolean = true,
        val distanceLimit: String? = null,
        val distanceLimitRange: IntRange = 15..8000,
        val isDistanceLimitValid: Boolean = true,
        val distanceLimitValidationMessage: String? = null,
        val maxAltitudeValidationMessage: String? = null,
        val startFromOption: StartFromOption = StartFromOption.FirstWp,
        val startFromOptionChosenByUser: Boolean = false,
        val waypointSelectionAvailable: Boolean = false,
        val npModeSelected: Boolean = false,
    ) {
        /**
         * The start waypoint counts only when Waypoint is selected. The distance flag is set to
         * true while the distance check is disabled, so a disabled check does not block this.
         */
        val allFieldsValid: Boolean
            get() = aircraftConnected &&
                    (startFromOption != StartFromOption.Waypoint || startWpValid) &&
                    rthAltitudeValid &&
                    isMaxAltitudeValid &&
                    isDistanceLimitValid &&
                    npModeSelected
    }

    /**
     * label is a string resource id. Hover corresponds to FailsafeAction.Wait in both directions.
     */
    enum class RcLostAction(val label: Int) {
        Land(R.string.land),
        Hover(R.string.hover),
        ReturnHome(R.string.go_home);

        fun toFailsafeAction(): FailsafeAction {
            return when (this) {
                Land -> FailsafeAction.Land
                Hover -> FailsafeAction.Wait
                ReturnHome -> FailsafeAction.ReturnHome
            }
        }
    }

    /**
     * label is a string resource id for the option's text.
     */
    enum class StartFromOption(val label: Int) {
        FirstWp(R.string.start_from_beginning_option),
        Breakpoint(R.string.continue_from_breakpoint_option),
        Waypoint(R.string.start_from_waypoint_option)
    }
}
