/*
 * Declares three visibility states; their order fixes each ordinal value.
 */
package com.dalrevo.companion.widgets

enum class Visibility {
    Visible, Collapsed, Hidden
}
