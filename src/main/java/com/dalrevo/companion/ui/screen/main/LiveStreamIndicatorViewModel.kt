package com.dalrevo.companion.ui.screen.main

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.dalrevo.companion.ui.components.CompanionViewModel
import com.dalrevo.companion.widgets.WidgetFocusRequester
import com.dalrevo.companion.widgets.stream.LiveStreamState
import com.dalrevo.facade.stream.LiveStream
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import org.koin.java.KoinJavaComponent

// Listens to the *current* aircraft's [LiveStream.status] and exposes whether it's
// [LiveStream.Status.Live].
//
// Also exposes a way to focus the live-stream widget when the user taps the indicator,
// routed through [WidgetFocusRequester].
class LiveStreamIndicatorViewModel(app: Application) : CompanionViewModel(app) {

    /**
     * The injection is lazy. Koin resolves it on the first focus request.
     */
    private val widgetFocusRequester: WidgetFocusRequester by KoinJavaComponent.inject(
        WidgetFocusRequester::class.java,
    )

    /**
     * Eagerly starts collecting when the view model is built, so the value is current before any
     * UI subscribes. The initial false keeps the indicator hidden until the first status arrives.
     */
    val isLive: StateFlow<Boolean> = LiveStreamState
        .status(aircraft)
        .map { it is LiveStream.Status.Live }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    fun focusLiveStreamWidget() {
        widgetFocusRequester.focusLiveStream()
    }
}
