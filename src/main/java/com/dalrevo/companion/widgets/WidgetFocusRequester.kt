/*
 * Lets outside code ask the widget screen to focus the live stream or expand the map, each exposed
 * as a flow for internal collectors.
 */
package com.dalrevo.companion.widgets

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class WidgetFocusRequester {

    /**
     * Thanks to the extra buffer slot, tryEmit never suspends; with no subscribers the request is
     * dropped.
     */
    private val _requests = MutableSharedFlow<Widget.Kind>(extraBufferCapacity = 1)
    internal val requests: SharedFlow<Widget.Kind> = _requests.asSharedFlow()

    /**
     * A conflated channel keeps only the newest uncollected request for one collector.
     */
    private val _masterRequests = Channel<Widget.Kind>(Channel.CONFLATED)
    internal val masterRequests: Flow<Widget.Kind> = _masterRequests.receiveAsFlow()

    fun focusLiveStream() {
        _requests.tryEmit(Widget.Kind.LiveStream)
    }

    fun expandMap() {
        _masterRequests.trySend(Widget.Kind.Map)
    }
}
