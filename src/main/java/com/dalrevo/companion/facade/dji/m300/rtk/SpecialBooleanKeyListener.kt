/*
 * Adapts a DJI key listener so that each new key value reaches a ValueChangedListener of nullable
 * Boolean. A Boolean value is passed through unchanged, and a missing value becomes null.
 */
package com.dalrevo.companion.facade.dji.m300.rtk

import com.selsadex.kotlin.ValueChangedListener

import dji.keysdk.DJIKey
import dji.keysdk.callback.KeyListener

import org.slf4j.LoggerFactory

class SpecialBooleanKeyListener(
    private val listener: ValueChangedListener<Boolean?>,
    private val key: DJIKey
) : KeyListener {

    override fun onValueChange(oldValue: Any?, newValue: Any?) {
        listener.onValueChanged(
            newValue?.let {
                if (it is Boolean) {
                    it
                } else {
                    LoggerFactory.getLogger("DjiKeyManager")
                        .error("'$key' value cast failed. Expected ${Boolean::class.javaObjectType} byt got ${it.javaClass}.")
                    // A value of any other type is logged under the DjiKeyManager logger and then
                    // forwarded as null. The listener therefore cannot tell it apart from an
                    // absent value.
                    null
                }
            }
        )
    }
}
