/*
 * Shows a full-screen error page with the app logo, an error heading and a reason message that
 * arrives in the launching intent. createIntent stores the message under a private extra key.
 * onCreate reads it back and falls back to a generic unknown-error string when the extra is
 * missing or blank. FailureScreen then lays the three items out in a centred column inside the app
 * theme.
 */
package com.dalrevo.companion.ui.screen.failure

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.dalrevo.companion.R
import com.dalrevo.companion.ui.components.theme.UgcsCompanionTheme

/**
 * The screen the splash opens instead of the main screen when start-up fails: it shows why (a
 * refused permission, a second running instance, an initialization error). The app goes no further
 * from here.
 */
class InitializationFailureActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra and a blank one, such as "   ", are treated alike: both show the generic
        // unknown-error text, so the page never shows an empty reason.
        val message = intent.getStringExtra(EXTRA_MESSAGE)
            ?.takeIf { it.isNotBlank() }
            ?: getString(R.string.fail_activity_unknown_error_text)

        // The theme wraps the screen, so the MaterialTheme colours and typography read inside
        // FailureScreen resolve to the app's scheme.
        setContent {
            UgcsCompanionTheme {
                FailureScreen(message)
            }
        }
    }

    @Composable
    private fun FailureScreen(message: String) {
        // The column fills the whole surface and centres its children vertically with 16dp between
        // them. The logo, heading and message therefore stay grouped in the middle whatever the
        // screen height.
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            Column(
                modifier = Modifier.fillMaxSize().padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ugcs_logo),
                    contentDescription = stringResource(id = R.string.ugcs)
                )
                Text(
                    text = stringResource(R.string.error),
                    style = MaterialTheme.typography.headlineMedium,
                    color = MaterialTheme.colorScheme.error
                )
                // A long reason wraps, and each line is centred under the heading.
                Text(
                    text = message,
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurface,
                    textAlign = TextAlign.Center
                )
            }
        }
    }

    companion object {
        /**
         * Only createIntent writes this key and only onCreate reads it. Changing the value affects
         * both, but an intent built with any other key would always show the unknown-error text.
         */
        private const val EXTRA_MESSAGE = "com.dalrevo.companion.failure.MESSAGE"

        /**
         * The intent that opens this screen showing [message] as the reason.
         */
        fun createIntent(context: Context, message: String): Intent =
            Intent(context, InitializationFailureActivity::class.java)
                .putExtra(EXTRA_MESSAGE, message)
    }
}
