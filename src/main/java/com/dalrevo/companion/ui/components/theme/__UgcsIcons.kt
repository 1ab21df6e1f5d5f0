/*
 * Builds a list of UgcsIcons vectors on first read and returns that same cached list afterwards.
 */
package com.dalrevo.companion.ui.components.theme

import androidx.compose.ui.graphics.vector.ImageVector
import com.dalrevo.companion.ui.components.theme.ugcs.RTK

private var __AllIcons: List<ImageVector>? = null

public val UgcsIcons.AllIcons: List<ImageVector>
  get() {
    if (__AllIcons != null) {
      return __AllIcons!!
    }
    // Reading RTK here also triggers that icon's own one-time build.
    __AllIcons= listOf(RTK)
    return __AllIcons!!
  }
