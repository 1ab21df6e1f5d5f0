/*
 * Holds the notifications currently shown, ordered by arrival time, in a StateFlow. Each item from
 * the Notifications stream is stamped with the current time and added. It is removed again after
 * NotificationTimeout unless closeNotification removes it first. Every change swaps in a new
 * TreeSet copy, because mutating the held set in place would leave the flow's value identical and
 * collectors would not be notified.
 */
package com.dalrevo.companion.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalrevo.companion.notifications.Notification
import com.dalrevo.companion.notifications.Notifications
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.TreeSet
import kotlin.time.Duration.Companion.seconds

class NotificationsViewModel : ViewModel() {

    companion object {
        val NotificationTimeout = 15.seconds
    }

    // timestamps are only millisecond-precise, so the notification's hash code
    // breaks ties; otherwise two items with the same timestamp would compare equal
    // and the second one would not be added to the set at all.
    data class NotificationWithTime(
        val notification: Notification,
        val time: Long = System.currentTimeMillis()
    ): Comparable<NotificationWithTime> {
        override fun compareTo(other: NotificationWithTime) = compareValuesBy(this, other,
            { it.time },
            { it.notification.hashCode() }
        )
    }

    private val _notifications = MutableStateFlow(TreeSet<NotificationWithTime>())
    val notifications: StateFlow<TreeSet<NotificationWithTime>> = _notifications.asStateFlow()

    private operator fun TreeSet<NotificationWithTime>.plus(notification: NotificationWithTime): TreeSet<NotificationWithTime> {
        val copy = TreeSet(this)
        copy.add(notification)
        return copy
    }

    /**
     * TreeSet matches by compareTo, so closing an item that is already gone yields an equal copy
     * and the flow does not emit again; this happens when the timeout fires after a manual close.
     */
    private operator fun TreeSet<NotificationWithTime>.minus(notification: NotificationWithTime): TreeSet<NotificationWithTime> {
        val copy = TreeSet(this)
        copy.remove(notification)
        return copy
    }

    init {
        viewModelScope.launch {
            Notifications.collect { notification ->
                val timedNotification = NotificationWithTime(notification)
                _notifications.update { it + timedNotification }
                // A child coroutine per notification keeps the collector free; delaying inline
                // would hold back every later notification by the full timeout.
                viewModelScope.launch {
                    delay(NotificationTimeout)
                    closeNotification(timedNotification)
                }
            }
        }
    }

    fun closeNotification(notification: NotificationWithTime) {
        _notifications.update { it - notification }
    }
}
