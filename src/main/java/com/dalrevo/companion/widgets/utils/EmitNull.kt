/*
 * Lets a nullable-string flow collector emit null without spelling out the type argument.
 */
package com.dalrevo.companion.widgets.utils

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<String?>.emitNull() = emit(null)
