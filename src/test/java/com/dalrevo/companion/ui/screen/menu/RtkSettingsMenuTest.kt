/*
 * Checks the RTK panel, which the menu opens first, against the RTK module of the connected
 * aircraft. Its switches must show and change the module's positioning and
 * disconnect-after-timeout flags, and the NTRIP dialog must save only with a valid host. A
 * rejected host keeps the dialog open and stores no URL. An accepted host ends up in the store, in
 * the preserved NTRIP data read through Settings.Ntrip, and in the DJI network service provider's
 * custom settings, after which the NTRIP mode can be selected.
 */
package com.dalrevo.companion.ui.screen.menu

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.isOff
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement

import com.dalrevo.companion.R
import com.dalrevo.companion.datastore.PreferencesConstants
import com.dalrevo.companion.datastore.Settings
import com.dalrevo.facade.rtk.Rtk
import com.dalrevo.facade.rtk.RtkMode

import dji.sdk.network.RTKNetworkServiceProvider

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// A landscape screen of the size the app runs on; the menu's panels need the width.
@Config(application = android.app.Application::class, qualifiers = "w1280dp-h800dp-land")
class RtkSettingsMenuTest {

    @get:Rule
    val composeRule = createEmptyComposeRule()

    private val fixture = SettingsMenuFixture()

    @Before
    fun setUp() = fixture.start()

    @After
    fun tearDown() = fixture.stop()

    private fun text(id: Int) = fixture.context.getString(id)

    private fun field(label: Int) = composeRule.onNode(hasSetTextAction() and hasText(text(label)))

    /**
     * Waits until the switch is enabled before clicking, since a click on a disabled switch would
     * change nothing. Unlike the other menu tests, it does not scroll first.
     */
    private fun toggle(label: String) {
        val node = composeRule.onNodeWithContentDescription(label)
        composeRule.awaitCondition { runCatching { node.assertIsEnabled() }.isSuccess }
        node.performClick()
    }

    @Test
    fun rtkPanelShowsTheModuleAndSavesOnlyValidNtripSettings() {
        // !! fails the test if the aircraft gives no RTK module within a second.
        val rtk: Rtk = fixture.latest(fixture.aircraft.rtk)!!

        fixture.launchMenu().use {
            // The RTK panel opens first and shows the module's values.
            val positioning = rtk.isPositioningEnabled.value
            val positioningSwitch = composeRule.onNodeWithContentDescription(text(R.string.rtk_positioning))
            composeRule.awaitCondition {
                // The switch must be enabled, and on or off as the module's value read above.
                runCatching { positioningSwitch.assertIsEnabled().assert(if (positioning) isOn() else isOff()) }.isSuccess
            }
            // The panel must show the name of the positioning state from the module's RTK info.
            composeRule.onNodeWithText(rtk.rtkInfo.value.positioning.positioningName).assertExists()

            toggle(text(R.string.rtk_positioning))
            // The module's own value must flip, so the click is checked on the aircraft side, not
            // in the view.
            composeRule.awaitCondition { rtk.isPositioningEnabled.value == !positioning }

            val timeout = rtk.isDisconnectAfterTimeOutEnabled.value
            toggle(text(R.string.rtk_disconnect_after_timeout))
            composeRule.awaitCondition { rtk.isDisconnectAfterTimeOutEnabled.value == !timeout }

            // An invalid host shows its message, and saving keeps the dialog open and stores nothing.
            composeRule.onNodeWithText(text(R.string.edit)).performClick()
            // A host that contains a space is rejected as soon as it is typed, before any save.
            field(R.string.ntrip_host).performTextReplacement("caster host")
            field(R.string.ntrip_port).performTextReplacement("2101")
            field(R.string.ntrip_user).performTextReplacement("surveyor")
            field(R.string.ntrip_password).performTextReplacement("secret")
            field(R.string.ntrip_mount_point).performTextReplacement("MOUNT1")
            composeRule.onNodeWithText(text(R.string.ntrip_host_invalid)).assertExists()
            composeRule.onNodeWithText(text(R.string.save)).performClick()
            // Nothing is awaited here: a single idle is enough to see that saving changed nothing.
            composeRule.waitForIdle()
            composeRule.onNodeWithText(text(R.string.ntrip_host_invalid)).assertExists()
            assertNull(fixture.stored(PreferencesConstants.ntripUrlPreference))

            // A valid host is sent to the aircraft and stored, the password encrypted.
            field(R.string.ntrip_host).performTextReplacement("localhost")
            composeRule.onNodeWithText(text(R.string.ntrip_host_invalid)).assertDoesNotExist()
            composeRule.onNodeWithText(text(R.string.save)).performClick()
            composeRule.awaitCondition { fixture.stored(PreferencesConstants.ntripUrlPreference) == "localhost" }
            // Reads the first value of the preserved NTRIP data; the password must come back equal
            // to what was typed.
            val saved = runBlocking { Settings.Ntrip.loadPreservedData(fixture.context).first() }
            assertEquals(listOf("surveyor", "secret", "2101", "MOUNT1"), listOf(saved.login, saved.password, saved.port, saved.mountPoint))
            // The host must also reach the DJI network service provider's custom settings.
            assertEquals("localhost", RTKNetworkServiceProvider.getInstance().customNetworkSettings.serverAddress)
            composeRule.onNodeWithText(text(R.string.ntrip_host_invalid)).assertDoesNotExist()

            // With settings in place the aircraft takes the NTRIP service type.
            composeRule.onNodeWithText(text(R.string.ntrip)).performClick()
            // The mode must change on the module once NTRIP is picked.
            composeRule.awaitCondition { rtk.mode.value == RtkMode.NTRIP }
        }
    }
}
