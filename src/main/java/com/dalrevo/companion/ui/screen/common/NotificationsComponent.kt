/*
 * Shows the view model's notifications as a vertical list of swipeable cards, each vibrating when
 * it appears. NotificationList collects the notification flow, builds one swipe state per timed
 * notification and, when a card is swiped either way, asks the model to close that entry.
 * NotificationCard runs the optional vibration, then draws the severity icon beside the message.
 * The iconId extension maps each severity level to its drawable.
 */
package com.dalrevo.companion.ui.screen.common

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxState
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dalrevo.companion.R
import com.dalrevo.companion.notifications.Notification
import com.dalrevo.companion.notifications.SeverityLevel
import com.dalrevo.companion.ui.components.Vibrator
import com.dalrevo.companion.ui.components.theme.rounded5
import com.dalrevo.companion.ui.viewmodels.NotificationsViewModel
import org.koin.compose.koinInject

@Composable
fun NotificationList(
    modifier: Modifier = Modifier,
    model: NotificationsViewModel = viewModel()
) {
    // Until the flow emits, the value stays null and the list renders no items.
    val notifications by model.notifications.collectAsState(null)
    Box(modifier.fillMaxHeight()) {
        LazyColumn(
            modifier.animateContentSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            notifications?.let { timedNotifications ->
                items(timedNotifications.toList()) { TimedNotification ->
                    val notification = TimedNotification.notification
                    // Keyed on the timed notification, so each item keeps its own swipe state
                    // across recompositions and gets a fresh one when the item changes.
                    val dismissState = remember(TimedNotification) {
                        // With Density(1f) and a positional threshold that always returns 10f, a
                        // drag of about 10 units commits the dismissal, whatever the card's width.
                        SwipeToDismissBoxState(
                            initialValue = SwipeToDismissBoxValue.Settled,
                            density = Density(1f),
                            confirmValueChange = { value ->
                                when (value) {
                                    // A swipe in either direction closes this entry in the model
                                    // and returns true, so the box is allowed to move to its
                                    // dismissed position.
                                    SwipeToDismissBoxValue.StartToEnd,
                                    SwipeToDismissBoxValue.EndToStart -> {
                                        model.closeNotification(TimedNotification)
                                        true
                                    }

                                    // Returning false refuses any change back to Settled through
                                    // this callback.
                                    SwipeToDismissBoxValue.Settled -> false
                                }
                            },
                            positionalThreshold = { 10f }
                        )
                    }
                    NotificationCard(notification, dismissState)
                }
            }
        }
    }
}

@Composable
private fun NotificationCard(
    notification: Notification,
    dismissState: SwipeToDismissBoxState
) {
    val vibrator = koinInject<Vibrator>()
    // Keyed on the notification, so the vibration runs once when a card is first composed or is
    // bound to a different notification, not on every recomposition. When withVibration is null,
    // the card does not vibrate.
    LaunchedEffect(notification) {
        notification.withVibration?.let {
            vibrator.vibrate(Vibrator.Duration.Custom(it.duration))
        }
    }

    // The empty background slot leaves nothing drawn behind the card while it slides away.
    SwipeToDismissBox(
        dismissState,
        backgroundContent = {},
        enableDismissFromStartToEnd = true,
        enableDismissFromEndToStart = true
    ) {
        Row(
            Modifier
                .padding(8.dp)
                .width(250.dp)
                .background(MaterialTheme.colorScheme.surface.copy(alpha=0.6f), rounded5),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The icon comes from the severity level through iconId. The empty description gives
            // it no spoken label.
            Image(
                ImageVector.vectorResource(notification.severityLevel.iconId),
                contentDescription = "",
                modifier = Modifier.padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 8.dp)
            )
            Text(
                modifier = Modifier.align(Alignment.CenterVertically),
                text = notification.message,
                color = MaterialTheme.colorScheme.onSurface
            )
        }
    }
}

/**
 * Without an else branch, this when expression compiles only if the four branches cover every
 * SeverityLevel, so any new level needs its own icon here.
 */
private val SeverityLevel.iconId
    get() = when (this) {
        SeverityLevel.Success -> R.drawable.ic_notification_success
        SeverityLevel.Info -> R.drawable.ic_notification_info
        SeverityLevel.Warning -> R.drawable.ic_notification_warning
        SeverityLevel.Error -> R.drawable.ic_notification_error
    }
