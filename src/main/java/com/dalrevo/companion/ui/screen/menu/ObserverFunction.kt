/*
 * Wraps a lambda that takes Any as a lifecycle Observer<Any>.
 */
package com.dalrevo.companion.ui.screen.menu

import androidx.lifecycle.Observer

internal fun observerFunction(function: (Any) -> Unit): Observer<Any> =
        Observer(function)
