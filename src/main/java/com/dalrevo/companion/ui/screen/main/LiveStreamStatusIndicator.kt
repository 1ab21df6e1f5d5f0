/*
 * Draws a red live chip with a pulsing white dot while the view model reports that the current
 * aircraft is streaming, and draws nothing otherwise. LiveStreamStatusIndicator collects isLive as
 * Compose state, so each change recomposes it and adds or removes the chip. A tap calls back into
 * the view model to focus the stream widget. BlinkingDot owns its own infinite animation, which
 * exists only while the chip is composed.
 */
package com.dalrevo.companion.ui.screen.main

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dalrevo.companion.R
import com.dalrevo.companion.ui.components.theme.alertCritical
import org.koin.androidx.compose.koinViewModel

// Indicator shown while the current aircraft is actively broadcasting a live stream.
// Renders only when [LiveStreamIndicatorViewModel.isLive] is true; otherwise nothing.
//
// The red alert bg ([alertCritical]) + blinking white dot lives inside a rounded chip.
//
// Tap focuses the existing live-stream widget.
@Composable
fun LiveStreamStatusIndicator(
    modifier: Modifier = Modifier,
    model: LiveStreamIndicatorViewModel = koinViewModel(),
) {
    // collectAsState reads the StateFlow's current value first, so before any status arrives this
    // is the false initial value and nothing is drawn.
    val isLive by model.isLive.collectAsState()
    // Returning early leaves the composable empty, so the caller's modifier takes no layout space
    // and BlinkingDot's animation is never started.
    if (!isLive) return

    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center,
    ) {
        // clip comes before background and clickable so the red fill and the touch ripple keep the
        // 4dp rounded corners, and padding comes last so the whole padded chip is tappable.
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(4.dp))
                .background(alertCritical)
                .clickable { model.focusLiveStreamWidget() }
                .padding(horizontal = 6.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            BlinkingDot()
            Text(
                text = stringResource(R.string.stream_live_badge),
                style = MaterialTheme.typography.labelMedium.copy(
                    fontWeight = FontWeight.Bold,
                ),
                color = Color.White,
            )
        }
    }
}

/**
 * Alpha goes from 0.3 to 1.0 in 700 ms and, with Reverse, back again, so one full pulse takes 1400
 * ms and the dot never fully disappears.
 */
@Composable
private fun BlinkingDot(modifier: Modifier = Modifier) {
    val transition = rememberInfiniteTransition(label = "stream-live")
    val alpha by transition.animateFloat(
        initialValue = 0.3f,
        targetValue = 1.0f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 700, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "stream-live-alpha",
    )

    // alpha is applied before clip and background, so it fades the whole white circle drawn after
    // it.
    Box(
        modifier = modifier
            .size(8.dp)
            .alpha(alpha)
            .clip(CircleShape)
            .background(Color.White),
    )
}
