/*
 * Adapts a Kotlin function into an Observer that passes each change to that function. Equality and
 * hash code follow the wrapped function, so two wrappers of one function match.
 */
package com.dalrevo.companion.ui.screen.menu

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

// Adapts a Kotlin function to Observer; equality follows the wrapped function.
internal class DroneSettingsUiComponentsSamObserver<T>(
    private val function: (T) -> Unit
) : Observer<T>, FunctionAdapter {

    override val functionDelegate: Function<*>
        get() = function

    override fun onChanged(value: T) {
        function(value)
    }

    override fun equals(other: Any?): Boolean {
        // Any Observer that is also a FunctionAdapter equals this one when their delegates are
        // equal.
        if (other is Observer<*> && other is FunctionAdapter) {
            return functionDelegate == other.functionDelegate
        }
        return false
    }

    override fun hashCode(): Int = functionDelegate.hashCode()
}
