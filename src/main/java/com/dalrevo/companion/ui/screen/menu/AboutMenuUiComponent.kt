/*
 * Shows an about screen. AboutMenu fills the available space with a vertically scrolling surface
 * on the theme background and puts ApplicationInfo inside it. ApplicationInfo stacks the app info
 * text above the app name plus a fixed version suffix.
 */
package com.dalrevo.companion.ui.screen.menu

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.dalrevo.companion.R

@Composable
fun AboutMenu() {
    // Also passed to the inner column, so both the surface and the column paint the theme
    // background color.
    val backgroundModifier = Modifier.background(MaterialTheme.colorScheme.background)

    Surface(
        modifier = backgroundModifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
    ) {
        ApplicationInfo(modifier = backgroundModifier)
    }
}


@Composable
private fun ApplicationInfo(modifier: Modifier = Modifier) {
    // The suffix is appended as a literal, so it is not localized with the app name.
    val versionName = stringResource(R.string.app_name) + " v1.14.3+2671"

    Column(modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(
            text = stringResource(R.string.application_info),
            style = MaterialTheme.typography.bodyLarge,
        )

        Text(
            text = versionName,
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}
