/*
 * Checks the settings menu's list and its audio panel through SettingsMenuFixture. The stream
 * entry must be absent, About must show application info, and the sound switch must show and
 * change both SoundSettingsService and the stored preference. The back button must reach the
 * menu's onClose callback, which sets fixture.closed.
 */
package com.dalrevo.companion.ui.screen.menu

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick

import com.dalrevo.companion.R
import com.dalrevo.companion.datastore.PreferencesConstants
import com.dalrevo.companion.sound.SoundSettingsService

import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// A landscape screen of the size the app runs on; the menu's panels need the width.
@Config(application = android.app.Application::class, qualifiers = "w1280dp-h800dp-land")
class MenuScreenTest {

    @get:Rule
    val composeRule = createEmptyComposeRule()

    private val fixture = SettingsMenuFixture()

    @Before
    fun setUp() = fixture.start()

    @After
    fun tearDown() = fixture.stop()

    private fun text(id: Int) = fixture.context.getString(id)

    @Test
    fun panelsOpenFromTheListAndTheAudioPanelSwitchesTheSound() {
        fixture.launchMenu().use {
            // The stream panel is offered only by modern builds.
            composeRule.onAllNodesWithText(text(R.string.stream)).assertCountEquals(0)

            composeRule.onNodeWithText(text(R.string.about)).performClick()
            // Node lookups wait for the rule to idle, so the panel must show after the click
            // without an explicit wait.
            composeRule.onNodeWithText(text(R.string.application_info)).assertExists()

            // Audio: the sound switch shows the sound service's value and turns it off.
            val sound = GlobalContext.get().get<SoundSettingsService>()
            composeRule.onNodeWithText(text(R.string.audio)).performClick()
            composeRule.onNodeWithText(text(R.string.sound_enabled) + ":").assertExists()
            // Once the audio panel is open, the sound switch is taken to be the first toggleable
            // node.
            val soundSwitch = composeRule.onAllNodes(isToggleable())[0]
            // With the store cleared by start, the switch must show the sound as on.
            soundSwitch.assertIsOn()
            soundSwitch.performClick()
            // Both the service's state and the stored value must turn false. The switch is checked
            // only after that, since it shows the service's value.
            composeRule.awaitCondition { !sound.soundEnabled.value && fixture.stored(PreferencesConstants.soundEnabled) == false }
            soundSwitch.assertIsOff()

            composeRule.onNodeWithContentDescription(text(R.string.menu_back)).performClick()
            // The back button calls the onClose that launchMenu passes in, which sets closed.
            assertTrue(fixture.closed)
        }
    }
}
