/*
 * Turns each nullable integer into a one-value inner flow. flatMapLatest cancels the previous
 * inner flow whenever a newer value arrives.
 */
package com.dalrevo.companion.ui.screen.topbar

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow

@OptIn(ExperimentalCoroutinesApi::class)
internal fun Flow<Int?>.flatMapBatteryCurrent() = flatMapLatest {
    flow {
        emit(it)
    }
}
