/*
 * Picks how Dot draws one indicator: a faded fill, an outlined ring or a larger solid fill.
 */
package com.dalrevo.companion.ui.components

enum class DotType { Common, Ignored, Active }
