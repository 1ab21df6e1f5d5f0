/*
 * Empty object that acts as the receiver for icon extension properties.
 */
package com.dalrevo.companion.ui.components.theme

object UgcsIcons
