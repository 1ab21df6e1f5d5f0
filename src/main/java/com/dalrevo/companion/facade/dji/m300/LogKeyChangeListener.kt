/*
 * Adapts a DJI key listener to a ValueChangedListener, passing on each new value the SDK reports
 * for the key.
 */
package com.dalrevo.companion.facade.dji.m300

import com.selsadex.kotlin.ValueChangedListener
import dji.keysdk.DJIKey
import dji.keysdk.callback.KeyListener

internal class LogKeyChangeListener(
    private val listener: ValueChangedListener<Any?>,
    @Suppress("unused") private val key: DJIKey,
) : KeyListener {

    /**
     * The old value is dropped; only newValue reaches the wrapped listener.
     */
    override fun onValueChange(oldValue: Any?, newValue: Any?) {
        listener.onValueChanged(newValue)
    }
}
