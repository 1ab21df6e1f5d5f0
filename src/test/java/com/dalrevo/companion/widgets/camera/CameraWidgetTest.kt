package com.dalrevo.companion.widgets.camera

import com.dalrevo.companion.hostedCompose
import com.dalrevo.companion.rcLinkWithoutAircraft
import android.graphics.Bitmap
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import com.dalrevo.companion.Application
import com.dalrevo.companion.AppRun
import com.dalrevo.facade.CameraPhrase
import com.dalrevo.facade.vehicle.RcLink
import com.dalrevo.facade.video.Camera
import com.dalrevo.facade.video.label
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOf
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Camera widgets over a list of cameras: each widget takes the camera of its index, shows its
 * name and offers the lenses that are not active.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = AppRun.SCREEN)
class CameraWidgetTest {

    private val compose = createComposeRule()

    /** The activity that hosts composed content is made known to the package manager first. */
    @get:Rule
    val hostedCompose: RuleChain = hostedCompose(compose)

    /** A camera of [index] with lenses named [lenses], the first one active. */
    private class ListedCamera(override val index: Camera.Index, name: String, lenses: List<String>) : Camera {
        private inner class NamedLens(val title: String) : Camera.Lens {
            override fun displayName() = title
            override fun setActive() {
                activeLens.value = this
            }
        }

        override val name = flowOf(name)
        override val lenses = MutableStateFlow<List<Camera.Lens>>(lenses.map { NamedLens(it) })
        override val activeLens = MutableStateFlow(this.lenses.value.firstOrNull())
        override val lastFrame = MutableStateFlow<Bitmap?>(Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888))
    }

    @Before
    fun setUp() {
        // No aircraft: the list of cameras is handed to the widgets below.
        val rcLink = rcLinkWithoutAircraft()
        startKoin { modules(module { single<RcLink> { rcLink } }) }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun `a widget takes the camera of its index, and its lens buttons switch to the other lenses`() {
        val cameras = listOf(
            ListedCamera(Camera.Index.FPV, "FPV camera", listOf("Wide", "Zoom")),
            ListedCamera(Camera.Index.LeftOrMain, "Gimbal camera", listOf("Wide", "Zoom", "IR")),
        )
        val main = CameraWidget(Camera.Index.LeftOrMain)
        val fpv = CameraWidget(Camera.Index.FPV)
        val port = CameraWidget(Camera.Index.Port1)
        compose.setContent {
            Column {
                main.Draw(Modifier.size(400.dp, 200.dp))
                main.DrawCompactContent(Modifier.size(200.dp, 100.dp))
                fpv.Draw(Modifier.size(400.dp, 200.dp))
                port.Draw(Modifier.size(400.dp, 100.dp))
            }
        }
        listOf(main, fpv, port).forEach { it.viewModel.handleCameraList(cameras) }

        // The main camera's name, and buttons for its lenses that are not active (FPV offers none).
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Gimbal camera").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(listOf("Zoom", "IR"), main.viewModel.lenses.value.map { it.displayName() })
        assertEquals(emptyList<String>(), fpv.viewModel.lenses.value.map { it.displayName() })
        compose.onNodeWithText("Zoom").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Wide").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(listOf("Wide", "IR"), main.viewModel.lenses.value.map { it.displayName() })

        // The port camera is not among them.
        compose.onNodeWithText(CameraPhrase.NoStream.getLocalized(Camera.Index.Port1.label())).assertExists()
        assertEquals(false, port.viewModel.isAvailable.value)
    }
}
