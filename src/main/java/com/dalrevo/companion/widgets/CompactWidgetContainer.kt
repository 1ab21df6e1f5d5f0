/*
 * Names the two compact widget slots passed to changeMaster.
 */
package com.dalrevo.companion.widgets

enum class CompactWidgetContainer {
    Primary, Secondary
}
