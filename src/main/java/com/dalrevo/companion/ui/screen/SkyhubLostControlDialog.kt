/*
 * Renders a blocking dialog with a critical-colored title, an explanation and two buttons, each
 * wired straight to one of the caller's callbacks. It holds no state of its own: it stays on
 * screen for as long as the caller keeps composing it, so hiding it after either choice is up to
 * the caller.
 */
package com.dalrevo.companion.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.dalrevo.companion.R
import com.dalrevo.companion.ui.components.theme.alertCritical

/**
 * Warns that the aircraft hovers with nobody in control after the onboard computer let go of it.
 * It cannot be dismissed: the user either takes over manual control or sends the aircraft home.
 */
@Composable
fun SkyhubLostControlDialog(
    modifier: Modifier = Modifier,
    onTakeOver: () -> Unit,
    onReturnHome: () -> Unit,
) {
    // The empty `onDismissRequest` and both dismiss flags set to false mean neither Back nor a tap
    // outside closes it. With the platform default width turned off, the width comes only from
    // `modifier`.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
        ),
    ) {
        // The caller's modifier goes on the Card rather than on the Dialog, so any size set on it
        // is the visible size of the dialog.
        Card(modifier = modifier) {
            // 24 dp inner padding, with 16 dp between the title, the text and the button row.
            Column(
                modifier = Modifier.padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // The title uses the same alertCritical color as the take-over button, tying the
                // warning to the urgent action.
                Text(
                    text = stringResource(R.string.skyhub_lost_control_title),
                    color = alertCritical,
                    style = MaterialTheme.typography.headlineSmall,
                )
                Text(
                    text = stringResource(R.string.skyhub_lost_control_text),
                    style = MaterialTheme.typography.bodyLarge,
                )
                // `spacedBy` with `Alignment.End` packs both buttons against the right edge with
                // 16 dp between them.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(16.dp, androidx.compose.ui.Alignment.End),
                ) {
                    // The outlined button is the lower-emphasis choice. It comes first, so it sits
                    // left of the filled button.
                    OutlinedButton(onClick = onReturnHome) {
                        Text(stringResource(R.string.return_home))
                    }
                    // Only the container color is overridden; the content color stays the
                    // buttonColors default.
                    Button(
                        onClick = onTakeOver,
                        colors = ButtonDefaults.buttonColors(containerColor = alertCritical),
                    ) {
                        Text(stringResource(R.string.take_over_control))
                    }
                }
            }
        }
    }
}
