/*
 * Launches `InitializationFailureActivity` through its `createIntent` factory and checks the text
 * it shows: the given reason, or the unknown-error text when the reason is blank.
 */
package com.dalrevo.companion.ui.screen.failure

import android.content.Context

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider

import com.dalrevo.companion.R

import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class InitializationFailureActivityTest {

    @get:Rule
    val composeRule = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun showsTheReasonItWasStartedWith() {
        // The reason is formatted from a string resource with "No link", so the expected text
        // matches what the app would pass.
        val reason = context.getString(R.string.splash_screen_status_initialization_failed, "No link")
        // `use` closes the scenario, and so the activity, once the check is done.
        ActivityScenario.launch<InitializationFailureActivity>(
            InitializationFailureActivity.createIntent(context, reason)
        ).use {
            composeRule.onNodeWithText(reason).assertExists()
        }
    }

    @Test
    fun showsTheUnknownErrorTextForABlankReason() {
        // A reason of only whitespace counts as blank, so the unknown-error text is shown instead.
        ActivityScenario.launch<InitializationFailureActivity>(
            InitializationFailureActivity.createIntent(context, " ")
        ).use {
            composeRule.onNodeWithText(context.getString(R.string.fail_activity_unknown_error_text)).assertExists()
        }
    }
}
