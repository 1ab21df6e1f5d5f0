/*
 * Keeps the widget layout: one master widget plus a compact set made of a sorted list of all
 * compact widgets and two optional slots, primary and secondary. All state sits in one
 * MutableStateFlow; add, remove, changeMaster, setPrimary and setSecondary each rewrite it through
 * update. The init block loads the saved slot widgets from DataStore and feeds every state change
 * to a preferences collector. It also starts coroutines that watch camera and live-stream
 * availability, serve focus and master requests, and add a widget for each scalar sensor that
 * arrives over rcLink.rc.
 */
package com.dalrevo.companion.widgets

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalrevo.companion.widgets.camera.CameraWidget
import com.dalrevo.companion.widgets.map.MapWidget
import com.dalrevo.companion.widgets.sensors.ScalarSensorWidget
import com.dalrevo.companion.widgets.sensors.scalarSensorWidget
import com.dalrevo.companion.widgets.stream.LiveStreamWidget
import com.dalrevo.facade.vehicle.RcLink
import com.dalrevo.facade.video.Camera
import com.dalrevo.skyhub.data.ScalarSensor
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent.inject
import timber.log.Timber

@OptIn(ExperimentalCoroutinesApi::class)
class WidgetsViewModel : ViewModel() {
    internal val dataStore by inject<DataStore<Preferences>>(DataStore::class.java)
    private val rcLink by inject<RcLink>(RcLink::class.java)
    private val widgetFocusRequester by inject<WidgetFocusRequester>(WidgetFocusRequester::class.java)
    /**
     * Assigned only inside the first init coroutine, so reading it before WidgetPreferences.load
     * returns throws UninitializedPropertyAccessException.
     */
    private lateinit var widgetPreferences: WidgetPreferences

    data class WidgetFocusRequest(val widget: Widget, val container: CompactWidgetContainer)

    data class CompactWidgetState(
        val primary: Widget?,
        val secondary: Widget?,
        val all: List<Widget>
    )

    /**
     * Starts with a MapWidget as master and an empty compact set.
     */
    internal val _uiState = MutableStateFlow(
        WidgetsState(
            masterWidget = MapWidget(),
            compactWidgetState = CompactWidgetState(
                primary = null,
                secondary = null,
                all = emptyList()
            )
        )
    )

    /**
     * The comparator treats two states as equal when their compact lists match element by element.
     * Changes that touch only the master or the slots are therefore not emitted here;
     * actualUiState carries those.
     */
    val uiState: StateFlow<WidgetsState> = _uiState
        .distinctUntilChanged { old, new ->
            old.compactWidgetState.all.size == new.compactWidgetState.all.size
                    && old.compactWidgetState.all.indices.all {
                old.compactWidgetState.all[it] == new.compactWidgetState.all[it]
            }
        }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = WidgetsState(
                masterWidget = MapWidget(),
                compactWidgetState = CompactWidgetState(
                    primary = null,
                    secondary = null,
                    all = emptyList()
                )
            )
        )

    // Any changes to WidgetsState
    val actualUiState = _uiState.asStateFlow()

    /**
     * Null means no focus request is pending.
     */
    internal val _focusRequest = MutableStateFlow<WidgetFocusRequest?>(null)
    val focusRequest = _focusRequest.asStateFlow()


    fun consumeFocus() {
        _focusRequest.value = null
    }

    /**
     * True when no ScalarSensorWidget in the compact list has the same sensor type as the given
     * sensor.
     */
    internal fun isNotRegistered(sensor: ScalarSensor): Boolean {
        return _uiState.value.compactWidgetState.all.none {
            it is ScalarSensorWidget && it.sensorType == sensor.type
        }
    }

    internal fun add(widget: Widget) {
        // Going through a set drops a widget that is equal to one already present, so adding a
        // duplicate leaves the list unchanged. The sort orders first by kind priority, then by
        // sensor type for scalar sensors or by kind for others. Two sensors of equal priority
        // therefore end up ordered by their sensor types.
        val newWidgets = (_uiState.value.compactWidgetState.all.toMutableSet()).apply {
            add(widget)
        }.sortedWith(
            compareBy(
                { it.kind.priority },
                { (it as? ScalarSensorWidget)?.sensorType
                    ?: it.kind
                }
            )
        )

        _uiState.update {
            it.copy(compactWidgetState = it.compactWidgetState.copy(all = newWidgets))
        }
    }

    internal fun remove(widget: Widget) {
        // A pending focus request for the removed widget is cleared, so the UI is not asked to
        // focus a widget that is gone.
        if (_focusRequest.value?.widget == widget) consumeFocus()
        _uiState.update {
            val compactWidgetState = it.compactWidgetState
            // Any slot holding the widget becomes null; the other slot keeps its widget.
            it.copy(
                compactWidgetState = compactWidgetState.copy(
                    primary = if (compactWidgetState.primary != widget) compactWidgetState.primary else null,
                    secondary = if (compactWidgetState.secondary != widget) compactWidgetState.secondary else null,
                    all = compactWidgetState.all.filter { it != widget })
            )
        }
    }

    /**
     * Does nothing if the master already has this kind, or if no compact widget has it. A matching
     * widget that is in neither slot is first placed in primary, so changeMaster always finds it
     * in a slot.
     */
    private fun makeMaster(kind: Widget.Kind) {
        val currentState = _uiState.value
        if (currentState.masterWidget.kind == kind) return
        val optionWidget = currentState.compactWidgetState.all.firstOrNull { it.kind == kind } ?: return
        val container: CompactWidgetContainer =
            when (optionWidget) {
                currentState.compactWidgetState.primary -> CompactWidgetContainer.Primary
                currentState.compactWidgetState.secondary -> CompactWidgetContainer.Secondary
                else ->  {
                    setPrimary(optionWidget)
                    CompactWidgetContainer.Primary
                }
            }

        changeMaster(container)
    }

    /**
     * Swaps the master with the widget in the given slot. Example: master Map, primary A, all [A,
     * B] gives master A, primary Map, all [Map, B].
     */
    fun changeMaster(compactWidgetContainer: CompactWidgetContainer) {
        Timber.d("Change with master called. Compact widget: ${compactWidgetContainer.name}")

        val master = _uiState.value.masterWidget

        // The list is copied and edited before update, from the value read at this point.
        val all = _uiState.value.compactWidgetState.all.toMutableList()

        val toChange = when (compactWidgetContainer) {
            CompactWidgetContainer.Primary -> _uiState.value.compactWidgetState.primary
            CompactWidgetContainer.Secondary -> _uiState.value.compactWidgetState.secondary
        }
        // Throws IllegalStateException when the chosen slot is empty.
        check(toChange != null) { "Compact widgets must contain primary or secondary" }

        all.replaceAll { if (it == toChange) master else it }

        _uiState.update {
            // Both swapped widgets are told their size changed. These calls sit inside the update
            // lambda, which update runs again if another write lands first.
            toChange.onSizeChanged()
            master.onSizeChanged()

            val compactWidgetsState = when (compactWidgetContainer) {
                CompactWidgetContainer.Primary -> {
                    it.compactWidgetState.copy(
                        primary = master,
                        all = all,
                    )
                }
                CompactWidgetContainer.Secondary -> {
                    it.compactWidgetState.copy(
                        secondary = master,
                        all = all,
                    )
                }
            }

            it.copy(
                masterWidget = toChange,
                compactWidgetState = compactWidgetsState,
            )
        }
    }

    fun setPrimary(widget: Widget) {
        Timber.d("Set primary widget: ${widget.kind}.")
        _uiState.update {
            return@update it.copy(
                compactWidgetState = it.compactWidgetState.copy(primary = widget)
            )
        }
    }

    fun setSecondary(widget: Widget) {
        Timber.d("Set secondary widget: ${widget.kind}")

        _uiState.update {
            it.copy(
                compactWidgetState = it.compactWidgetState.copy(secondary = widget)
            )
        }
    }

    init {
        //  Adding last saved widgets
        viewModelScope.launch {
            // Saved slot values are turned into scalar sensor widgets and added to the sorted list
            // before the slots are assigned. A missing saved value leaves its slot null.
            widgetPreferences = WidgetPreferences.load(dataStore)

            val primary = widgetPreferences
                .primary
                ?.let { scalarSensorWidget(it) }
                ?.also { add(it) }

            val secondary = widgetPreferences
                .secondary
                ?.let { scalarSensorWidget(it) }
                ?.also { add(it) }

            Timber.d("Loaded primary widget: $primary")
            Timber.d("Loaded secondary widget: $secondary")

            // Overwrites both slots, including any set by other coroutines before loading
            // finished.
            _uiState.update {
                it.copy(
                    compactWidgetState = it.compactWidgetState.copy(
                        primary = primary,
                        secondary = secondary
                    )
                )
            }
        }

        viewModelScope.launch {
            // Every state change, starting with the current one, goes to WidgetPrefsCollector.
            _uiState.collect(collector = WidgetPrefsCollector(this@WidgetsViewModel))
        }

        // Each camera widget and the live-stream widget gets its own watcher coroutine below.
        val fpvWidget = CameraWidget(Camera.Index.FPV)
        val mainWidget = CameraWidget(Camera.Index.LeftOrMain)
        val port1 = CameraWidget(Camera.Index.Port1)
        val liveStreamWidget = LiveStreamWidget()

        viewModelScope.launch { watchFpvAvailability(fpvWidget) }
        viewModelScope.launch { watchMainCameraAvailability(mainWidget) }
        viewModelScope.launch { watchPortCameraAvailability(port1) }
        viewModelScope.launch { watchLiveStreamAvailability(liveStreamWidget) }

        viewModelScope.launch {
            // Focus requests from WidgetFocusRequester go to FocusKindCollector; requests to
            // change the master go to makeMaster.
            widgetFocusRequester.requests.collect(collector = FocusKindCollector(this@WidgetsViewModel))
        }

        viewModelScope.launch {
            widgetFocusRequester.masterRequests.collect { makeMaster(it) }
        }

        // Adding any scalar sensor
        viewModelScope.launch {
            // transformLatest cancels the work for the previous rc value whenever a new one
            // arrives. flatMapConcat drains the sensor flows one after another. Sensors are then
            // filtered, turned into widgets, and each widget is added to the sorted list.
            rcLink.rc
                .transformLatest { emitAircraftFlow(it) }
                .transformLatest { emitSkyhubSensorsFlow(it) }
                .flatMapConcat(::sensorFlow)
                .let { SensorFilterFlow(it, this@WidgetsViewModel) }
                .let(::ScalarSensorWidgetFlow)
                .collect { add(it) }
        }

        viewModelScope.launch {
            // The aircraft and skyhub states for the current rc value are handed to
            // SkyhubStateCollector; a new rc value cancels the previous chain.
            rcLink.rc
                .transformLatest { emitAircraftStates(it) }
                .transformLatest { emitSkyhubStates(it) }
                .collect(collector=SkyhubStateCollector(this@WidgetsViewModel))
        }

        viewModelScope.launch {
            // Uses the list as it stands when this coroutine runs. An empty list leaves both slots
            // untouched, and a single widget fills only primary.
            val widgets = _uiState.value.compactWidgetState.all
            if (widgets.isNotEmpty()) {
                setPrimary(widgets.first())
                if (widgets.size > 1) {
                    setSecondary(widgets[1])
                }
            }
        }
    }
}
