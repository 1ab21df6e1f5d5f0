/*
 * Lists the two directions a carousel can run: horizontal or vertical.
 */
package com.dalrevo.companion.widgets.utils

enum class CarouselType { Horizontal, Vertical }
