/*
 * Tags a labelled value of generic type T with its SemanticType.
 */
package com.dalrevo.companion.ui.screen.main.state

data class ValueWithLabel<T>(
    val label: String,
    val value: T,
    val semantic: SemanticType
)
