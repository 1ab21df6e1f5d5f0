package com.dalrevo.companion.widgets

import android.os.Looper
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import com.dalrevo.companion.dataStore
import com.dalrevo.companion.widgets.camera.CameraWidget
import com.dalrevo.companion.widgets.datastore.PreferencesConstants
import com.dalrevo.companion.widgets.sensors.ScalarSensorWidget
import com.dalrevo.companion.widgets.sensors.scalarSensorWidget
import com.dalrevo.companion.rcLinkWithoutAircraft
import com.dalrevo.facade.vehicle.RcLink
import com.dalrevo.facade.video.Camera
import com.dalrevo.skyhub.SensorType
import java.time.Duration
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The widget layout: the master widget and the two compact slots, and the sensor widgets chosen
 * for the slots, kept in the settings store.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class WidgetsViewModelTest {

    private val dataStore: DataStore<Preferences> =
        ApplicationProvider.getApplicationContext<android.app.Application>().dataStore

    @Before
    fun setUp() {
        runBlocking { dataStore.edit { it.clear() } }
        val rcLink = rcLinkWithoutAircraft()
        startKoin {
            modules(module {
                single<DataStore<*>> { dataStore }
                single<RcLink> { rcLink }
                single { WidgetFocusRequester() }
            })
        }
    }

    private val models = mutableListOf<WidgetsViewModel>()

    /** A view model whose work ends with the test (the store runs its edits in their callers' context). */
    private fun widgetsViewModel() = WidgetsViewModel().also { models += it }

    @After
    fun tearDown() {
        models.forEach { it.viewModelScope.cancel() }
        // Edits already handed to the store finish on the main looper.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        stopKoin()
    }

    /** Runs the main looper, where the view model works, until [condition] holds. */
    private fun awaitTrue(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Condition not met." }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    private fun stored(key: Preferences.Key<String>) = runBlocking { dataStore.data.first()[key] }

    @Test
    fun `a compact widget made master swaps places with the map`() {
        val model = widgetsViewModel()
        val map = model.actualUiState.value.masterWidget
        val camera = CameraWidget(Camera.Index.FPV)
        model.add(camera)
        model.setPrimary(camera)

        model.changeMaster(CompactWidgetContainer.Primary)

        val state = model.actualUiState.value
        assertSame(camera, state.masterWidget)
        assertSame(map, state.compactWidgetState.primary)
        assertEquals(listOf(map), state.compactWidgetState.all)
        // The master drawn on the screen follows.
        awaitTrue { model.uiState.value.masterWidget === camera }
    }

    @Test
    fun `the sensor widgets chosen for the compact slots are kept and come back`() {
        val model = widgetsViewModel()
        awaitTrue { stored(PreferencesConstants.PrimaryWidgetKey) != null }
        val sensor = scalarSensorWidget(SensorType.Scalar.EchoSounder)
        model.add(sensor)
        model.setSecondary(sensor)
        model.setPrimary(CameraWidget(Camera.Index.FPV))

        // Only sensor widgets are kept; another widget leaves its slot empty.
        awaitTrue { stored(PreferencesConstants.SecondaryWidgetKey).orEmpty().isNotEmpty() }
        assertEquals("", stored(PreferencesConstants.PrimaryWidgetKey))

        val restored = widgetsViewModel()
        awaitTrue { restored.actualUiState.value.compactWidgetState.secondary != null }
        val state = restored.actualUiState.value.compactWidgetState
        assertEquals(SensorType.Scalar.EchoSounder, (state.secondary as ScalarSensorWidget).sensorType)
        // The primary slot is either left empty or takes the first listed widget, as the start's
        // own fill of the slots runs before or after the load.
        assertEquals(listOf(state.secondary), state.all)
    }
}
