/*
 * Backing flow for Notifications: no replay and ten buffered slots, and when full the oldest
 * pending notification is dropped.
 */
package com.dalrevo.companion.notifications

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

private const val BUFFER_CAPACITY = 10

internal val flow = MutableSharedFlow<Notification>(
    extraBufferCapacity = BUFFER_CAPACITY,
    onBufferOverflow = BufferOverflow.DROP_OLDEST,
)
