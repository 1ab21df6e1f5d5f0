package com.dalrevo.companion.ui.screen.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

// Empty background content for the swipe-to-dismiss box.
internal val NotificationsComponentLambda1: @Composable RowScope.() -> Unit = {
        }
