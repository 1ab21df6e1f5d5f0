/*
 * Draws a circular progress indicator that spins while the given state holds true, and shows a
 * full, still ring once it turns false, so callers switch between loading and done by writing one
 * boolean.
 */
package com.dalrevo.companion.ui.components

import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Composable
fun Spinner(
    modifier: Modifier = Modifier,
    state: MutableState<Boolean> = mutableStateOf(true),
    color: Color = MaterialTheme.colorScheme.primary,
    trackColor: Color = MaterialTheme.colorScheme.outline,
){
    // Reading state.value here makes the spinner recompose whenever the flag changes.
    if (state.value)
        CircularProgressIndicator(
            modifier = modifier,
            color = color,
            trackColor = trackColor
        )
    else
        CircularProgressIndicator(
            progress = { 1f },
            modifier = modifier,
            color = color,
            trackColor = trackColor
        )
}
