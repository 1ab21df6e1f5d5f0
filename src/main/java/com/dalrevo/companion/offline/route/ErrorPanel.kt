/*
 * Full-screen error display for a Throwable: a centered icon, a headline and the exception's
 * message, all tinted alike. A license violation from the HCI facade is shown in the muted
 * onSurfaceVariant color under a license-restriction headline. Every other error uses the theme's
 * error color under a generic headline.
 */
package com.dalrevo.companion.offline.route

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Error
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.dalrevo.companion.R
import com.dalrevo.ucs.hci.facade.HciFacadeException

@Composable
fun ErrorPanel(e: Throwable) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Only the LicenseViolated subtype switches the panel to muted mode; any other
        // HciFacadeException still renders as a plain error.
        val isLicenseViolation = e is HciFacadeException.LicenseViolated
        val contentColor =
            if (isLicenseViolation) MaterialTheme.colorScheme.onSurfaceVariant
            else MaterialTheme.colorScheme.error

        Icon(
            imageVector = Icons.Default.Error,
            contentDescription = stringResource(R.string.error),
            modifier = Modifier.size(64.dp),
            tint = contentColor
        )
        Text(
            text =
                if (isLicenseViolation) {
                    stringResource(R.string.license_restriction)
                } else {
                    stringResource(R.string.something_went_wrong)
                },
            color = contentColor,
            style = MaterialTheme.typography.headlineMedium
        )
        // Shows the exception's localized message, or the unknown-error string when that message
        // is null. The text is capped at 600dp wide and three lines and is ellipsized past that,
        // so a long message can't stretch the layout.
        Text(
            modifier = Modifier
                .widthIn(max = 600.dp)
                .padding(top = 28.dp),
            text = e.localizedMessage ?: stringResource(R.string.unknown_error),
            color = contentColor,
            style = MaterialTheme.typography.bodyLarge,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            softWrap = true,
            maxLines = 3,
        )
    }
}
