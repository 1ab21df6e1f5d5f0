package com.dalrevo.companion.ui.screen.main

import android.os.Looper
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.lifecycleScope
import androidx.test.core.app.ApplicationProvider
import com.dalrevo.companion.Application
import com.dalrevo.companion.R
import com.dalrevo.companion.hostedCompose
import com.dalrevo.companion.ui.screen.SkyhubLostControlDialogViewModel
import com.dalrevo.companion.rcLinkWithoutAircraft
import com.dalrevo.facade.vehicle.RcLink
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The skyhub lost-control dialog when its command can't reach the aircraft. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SkyhubLostControlWarningContentTest {

    private val compose = createComposeRule()

    /** The activity that hosts composed content is made known to the package manager first. */
    @get:Rule
    val hostedCompose: RuleChain = hostedCompose(compose)

    private val app: android.app.Application = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        // The link has dropped: no aircraft takes the command, which fails after its wait.
        val rcLink = rcLinkWithoutAircraft()
        startKoin { modules(module { single<RcLink> { rcLink } }) }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun shows() =
        compose.onAllNodesWithText(app.getString(R.string.skyhub_lost_control_title)).fetchSemanticsNodes().isNotEmpty()

    /** Lets the main looper's clock run (the model and the command wait on it) until [condition] holds. */
    private fun awaitOnMain(seconds: Long, condition: () -> Boolean) {
        repeat((seconds * 10).toInt()) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        check(condition()) { "Not met in $seconds s of the main looper's clock." }
    }

    @Test
    fun aTakeOverOrReturnHomeThatFailsBringsTheDialogBack() {
        val model = SkyhubLostControlDialogViewModel(Application())
        compose.setContent {
            val state by model.uiState.collectAsState()
            if (state.showSkyhubLostControlWarning) {
                SkyhubLostControlWarningContent(model, LocalLifecycleOwner.current.lifecycleScope)
            }
        }
        // The model's first state (no aircraft, no warning) comes after its delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))

        model.switchDialog()
        for (command in listOf(R.string.take_over_control, R.string.return_home)) {
            compose.onNodeWithText(app.getString(command)).performClick()
            assertFalse(shows())
            awaitOnMain(10) { shows() }
        }
    }
}
