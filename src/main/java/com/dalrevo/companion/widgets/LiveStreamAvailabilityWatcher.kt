/*
 * Feeds the live stream widget's availability flow into a LiveStreamAvailabilityCollector; the
 * Nothing return means it only ends when its coroutine is cancelled or fails.
 */
package com.dalrevo.companion.widgets

import com.dalrevo.companion.widgets.stream.LiveStreamWidget

suspend fun WidgetsViewModel.watchLiveStreamAvailability(liveStreamWidget: LiveStreamWidget): Nothing =
    liveStreamWidget.viewModel.isAvailable.collect(
        LiveStreamAvailabilityCollector(this, liveStreamWidget)
    )
