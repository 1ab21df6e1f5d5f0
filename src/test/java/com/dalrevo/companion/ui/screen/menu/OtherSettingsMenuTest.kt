/*
 * Exercises the Other settings panel: the log level, metrics to a file, the credential reset, the
 * theme and icon switches, and the online metrics endpoint with its test step. The first test
 * checks that each choice lands in the preference store and, where it has an effect, in the
 * metrics registry or the credentials manager. The second runs a LocalInfluxDb and checks that
 * Apply stores and registers nothing until the endpoint's test passes. It tries a port nothing
 * listens on, then a missing database, then the created one.
 */
package com.dalrevo.companion.ui.screen.menu

import android.util.Log

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement

import com.dalrevo.companion.R
import com.dalrevo.companion.datastore.MetricsOnlineSettings
import com.dalrevo.companion.datastore.PreferencesConstants
import com.dalrevo.companion.metrics.FileInfluxMeterRegistry
import com.dalrevo.ucs.hci.facade.IUcsHciFacade

import io.micrometer.influx.InfluxMeterRegistry

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
class OtherSettingsMenuTest {

    @get:Rule
    val composeRule = createEmptyComposeRule()

    private val fixture = SettingsMenuFixture()

    @Before
    fun setUp() = fixture.start()

    @After
    fun tearDown() = fixture.stop()

    private fun text(id: Int) = fixture.context.getString(id)

    private fun openOtherPanel() {
        composeRule.onNodeWithText(text(R.string.other_settings_icon_text)).performClick()
    }

    private fun click(label: String) = composeRule.onNodeWithText(label).performScrollTo().performClick()

    /** Dialog buttons sit outside the panel's scrolling column. */
    private fun clickInDialog(label: String) = composeRule.onNodeWithText(label).performClick()

    private fun toggle(label: String) = composeRule.onNodeWithContentDescription(label).performScrollTo().performClick()

    /**
     * Finds the text field whose semantics text includes the label's string and that accepts text
     * input.
     */
    private fun field(label: Int) = composeRule.onNode(hasSetTextAction() and hasText(text(label)))

    @Test
    fun otherPanelStoresItsSettingsAndAppliesThem() {
        // Non-default credentials are set first, so that the reset later has something to change.
        val credentialsManager = GlobalContext.get().get<IUcsHciFacade.CredentialsManager>()
        runBlocking { credentialsManager.updateCredentials(IUcsHciFacade.Credentials("pilot", "secret"), true) }

        fixture.launchMenu().use {
            openOtherPanel()

            // The log level is stored for the file log, which takes it at the next start.
            click(text(R.string.log_level_info))
            // Clicking the current Info level opens a chooser dialog; Debug is picked there and
            // stored as the Log.DEBUG number.
            clickInDialog(text(R.string.log_level_debug))
            composeRule.awaitCondition { fixture.stored(PreferencesConstants.logLevelPreference) == Log.DEBUG }
            // The level is only stored; the panel says that a restart applies it.
            composeRule.onNodeWithText(text(R.string.restart_to_apply_log_level)).assertExists()

            // Metrics to a file: stored and a file registry joins the metrics registry.
            toggle(text(R.string.metrics_to_file))
            // Waits for the stored flag and for a FileInfluxMeterRegistry inside the fixture's
            // composite registry.
            composeRule.awaitCondition {
                fixture.stored(PreferencesConstants.metricsSaveToFile) == true &&
                    fixture.registry.registries.any { it is FileInfluxMeterRegistry }
            }

            click(text(R.string.reset))
            // Reset must return both the manager's active credentials and the stored login to the
            // defaults.
            composeRule.awaitCondition {
                runBlocking { credentialsManager.activeCredentials.first() } == IUcsHciFacade.Credentials.DEFAULT &&
                    fixture.stored(PreferencesConstants.userLogin) == IUcsHciFacade.Credentials.DEFAULT.login
            }

            toggle(text(R.string.use_light_theme))
            toggle(text(R.string.use_new_icons))
            composeRule.awaitCondition {
                fixture.stored(PreferencesConstants.useLightTheme) == true &&
                    fixture.stored(PreferencesConstants.useNewIcons) == true
            }
        }
    }

    @Test
    fun metricsEndpointIsAppliedOnlyAfterItsTestPasses() {
        // use closes the server when the test ends, which stops influxd and deletes its directory.
        LocalInfluxDb().use { influx ->
            influx.createDatabase(MetricsOnlineSettings.DEFAULT_DB_NAME)
            // Nothing listened on this port when it was picked, so Apply's test of it fails to
            // connect.
            val closedEndpoint = "http://127.0.0.1:${LocalInfluxDb.freeLoopbackPort()}"

            fixture.launchMenu().use {
                openOtherPanel()
                // Not configured yet, so switching it on asks for the endpoint first.
                toggle(text(R.string.metrics_online))
                field(R.string.metrics_endpoint).performTextReplacement(closedEndpoint)

                clickInDialog(text(R.string.apply))
                // The failure text carries extra detail, so only the part of the string before its
                // first format placeholder is matched.
                composeRule.awaitCondition {
                    runCatching {
                        composeRule.onNodeWithText(text(R.string.endpoint_test_failed).substringBefore("%"), substring = true)
                            .assertExists()
                    }.isSuccess
                }
                // No value at all: the failed Apply stored nothing.
                assertNull(fixture.stored(PreferencesConstants.metricsSendOnline))

                // A database the server does not have: the server's own reason is shown.
                field(R.string.metrics_endpoint).performTextReplacement(influx.endpoint)
                field(R.string.metrics_database).performTextReplacement("missing_db")
                clickInDialog(text(R.string.test_endpoint))
                // This message comes from the server's reply about the missing database.
                composeRule.awaitCondition {
                    runCatching { composeRule.onNodeWithText("database not found", substring = true).assertExists() }.isSuccess
                }

                field(R.string.metrics_database).performTextReplacement(MetricsOnlineSettings.DEFAULT_DB_NAME)
                clickInDialog(text(R.string.test_endpoint))
                composeRule.awaitCondition {
                    runCatching { composeRule.onNodeWithText(text(R.string.endpoint_test_succeeded)).assertExists() }.isSuccess
                }
                // Apply after a passed test stores the flag and adds an InfluxMeterRegistry to the
                // composite registry.
                clickInDialog(text(R.string.apply))
                composeRule.awaitCondition {
                    fixture.stored(PreferencesConstants.metricsSendOnline) == true &&
                        fixture.registry.registries.any { it is InfluxMeterRegistry }
                }
                // The stored endpoint is the one that passed its test, not the one typed first.
                assertEquals(influx.endpoint, fixture.stored(PreferencesConstants.metricsEndpoint))
            }
        }
    }
}
