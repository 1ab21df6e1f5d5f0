/*
 * Builds a fixed-width dialog surface from a Material 3 Scaffold, with a title row on top, a
 * right-aligned close button at the bottom and an optional scrollable body between them. The
 * caller supplies the title and the dismiss callback, which the close button calls. The body is
 * laid out inside the Scaffold's padding so it sits between the two bars. Colors default to the
 * theme's surface pair, and the container is made translucent through alpha.
 */
package com.dalrevo.companion.ui.components.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalrevo.companion.ui.components.simpleVerticalScrollbar
import com.dalrevo.companion.ui.components.theme.rounded12
import com.dalrevo.facade.Phrase

/**
 * The caller's modifier comes first, and then the clip, the 450 dp width and full height are
 * appended. With the default alpha of 0.85, the container color is drawn at 85% opacity.
 */
@Composable
fun DialogWithHeaderAndBottomBar(
    modifier: Modifier = Modifier,
    title: String,
    alpha: Float = 0.85f,
    containerColor: Color = MaterialTheme.colorScheme.surface,
    textColor: Color = MaterialTheme.colorScheme.onSurface,
    onDismiss: () -> Unit,
    content: (@Composable () -> Unit)?
) {
    Scaffold(
        modifier = modifier.then(
            Modifier
                .clip(rounded12)
                .width(450.dp)
                .fillMaxHeight()
        ),
        topBar = {
            Row(
                modifier = Modifier.padding(
                    horizontal = 24.dp,
                    vertical = 16.dp
                ),
                verticalAlignment = Alignment.Top
            ) {
                // weight(1f) gives the title the row's remaining width, so long titles wrap inside
                // the row. The 26.sp fontSize overrides the size from headlineSmall.
                Text(
                    modifier = Modifier.weight(1f),
                    text = title,
                    fontSize = 26.sp,
                    style = MaterialTheme.typography.headlineSmall,
                    color = textColor
                )
            }
        },
        bottomBar = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 24.dp, end = 24.dp, bottom = 12.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // The close button invokes the caller's onDismiss directly.
                TextButton(onClick = onDismiss) {
                    // The label comes from Phrase.Close.localized rather than a fixed string.
                    Text(
                        text = Phrase.Close.localized,
                        color = textColor,
                        style = MaterialTheme.typography.labelLarge
                    )
                }
            }
        },
        containerColor = containerColor.copy(alpha = alpha)
    ) { paddingValues ->
        content?.let {
            // This state is remembered inside the let, so scroll position lasts only while content
            // stays non-null.
            val scrollState = rememberScrollState()
            // The scrollbar and verticalScroll share one state, so the bar tracks the scroll
            // offset. spacedBy centers the children vertically, with 12 dp gaps.
            Column(
                modifier = Modifier
                    .padding(
                        top = paddingValues.calculateTopPadding(),
                        end = paddingValues.calculateEndPadding(LocalLayoutDirection.current),
                        bottom = paddingValues.calculateBottomPadding()
                    )
                    .simpleVerticalScrollbar(scrollState)
                    .verticalScroll(scrollState)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.spacedBy(12.dp, alignment = Alignment.CenterVertically),
                horizontalAlignment = Alignment.Start,
            ) {
                // When content is null, the area between the bars stays empty.
                content()
            }
        }
    }
}
