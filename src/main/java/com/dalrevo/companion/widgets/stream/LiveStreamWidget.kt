package com.dalrevo.companion.widgets.stream

/**
 * Private, so this placeholder is visible only within this file.
 */
private const val PLACEHOLDER = "N/A"
