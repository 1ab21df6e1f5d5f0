/*
 * A zero-argument function object that holds five captured values from the other settings screen.
 * Calling it hands them to otherSettingsLambda28 in constructor order.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.companion.ui.viewmodels.OtherSettingsViewModel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import kotlinx.coroutines.CoroutineScope

class OtherSettingsUiComponentsLambda28(
    val scope: CoroutineScope,
    val mutableState: MutableState<*>,
    val model: OtherSettingsViewModel,
    val state: State<*>,
    val otherMutableState: MutableState<*>
) : () -> Any? {
    /**
     * The declared return type narrows Any? to Any, so a null result is not allowed here.
     */
    override fun invoke(): Any {
        return otherSettingsLambda28(scope, mutableState, model, state, otherMutableState)
    }
}
