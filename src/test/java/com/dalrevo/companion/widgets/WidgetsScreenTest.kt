/*
 * Starts the whole app to its main screen with AppRun, and checks that clicking the FPV widget
 * makes it the master widget in place of the map. The map then moves to the primary compact slot.
 * The map counts as master while its layers button, found by content description, is on screen.
 * After the swap, the test disconnects the shared SimulatedAircraft and waits for the widget to
 * show the localized "connection lost" text. tearDown reconnects that shared aircraft before
 * finishing the run.
 */
package com.dalrevo.companion.widgets

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import com.dalrevo.companion.AppRun
import com.dalrevo.companion.widgets.camera.CameraWidget
import com.dalrevo.companion.widgets.map.MapWidget
import com.dalrevo.facade.CameraPhrase
import com.dalrevo.facade.MapPhrase
import com.dalrevo.facade.video.Camera
import dji.stub.SimulatedAircraft
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The widgets of the started app's main screen, with the aircraft stand-in behind the link: the
 * map as master and the aircraft's FPV camera in a compact slot.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = AppRun.SCREEN)
class WidgetsScreenTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private val run = AppRun()

    @After
    fun tearDown() {
        // SimulatedAircraft.get() returns a shared object, so it is reconnected here to keep the
        // disconnect from reaching later tests.
        SimulatedAircraft.get().connect()
        run.finish()
    }

    /**
     * Counts the matching nodes instead of asserting, so that it can be polled inside awaitTrue
     * without throwing.
     */
    private fun hasText(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun `a tap on the FPV widget makes it master in place of the map, and it says when the aircraft is lost`() {
        val main = run.startToMain()
        // The assertions after the click rely on this being the view-model instance the main
        // activity's screen uses.
        val widgets = ViewModelProvider(main)[WidgetsViewModel::class.java]
        val mapLayers = MapPhrase.MapLayers.localized
        run.awaitTrue("map master") {
            compose.onAllNodesWithContentDescription(mapLayers).fetchSemanticsNodes().isNotEmpty()
        }
        run.awaitTrue("FPV widget") { hasText("FPV") }

        compose.onNodeWithText("FPV").performClick()

        run.awaitTrue("FPV master") {
            compose.onAllNodesWithContentDescription(mapLayers).fetchSemanticsNodes().isEmpty()
        }
        // Read only after the layers button has gone, so the swap has already reached the state.
        val state = widgets.actualUiState.value
        assertEquals(CameraWidget(Camera.Index.FPV), state.masterWidget)
        assertTrue(state.compactWidgetState.primary is MapWidget)

        // The widget is already master, so the connection-lost text is looked for on the master
        // FPV widget.
        SimulatedAircraft.get().disconnect()
        run.awaitTrue("connection lost") { hasText(CameraPhrase.ConnectionLost.localized) }
    }
}
