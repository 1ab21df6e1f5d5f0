/*
 * A one-Boolean function object that holds a scope, states and the view model. Calling it passes
 * these to otherSettingsLambda30 in constructor order.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.companion.ui.viewmodels.OtherSettingsViewModel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import kotlinx.coroutines.CoroutineScope

class OtherSettingsUiComponentsLambda30(
    val scope: CoroutineScope,
    val state: State<*>,
    val mutableState: MutableState<*>,
    val otherMutableState: MutableState<*>,
    val model: OtherSettingsViewModel
) : (Boolean) -> Any? {
    override fun invoke(enabled: Boolean): Any {
        // The toggle value supplied at call time is passed last, after the captured values.
        return otherSettingsLambda30(scope, state, mutableState, otherMutableState, model, enabled)
    }
}
