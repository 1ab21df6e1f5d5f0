/*
 * Lists three placements in the order Center, Left, Right, so Center has ordinal 0.
 */
package com.dalrevo.companion.ui.screen.main.state

enum class Position {
    Center,
    Left,
    Right
}
