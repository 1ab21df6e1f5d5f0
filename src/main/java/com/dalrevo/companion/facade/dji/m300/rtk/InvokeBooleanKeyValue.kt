/*
 * Reads the current value of one DJI key from the KeyManager and returns it only when it is a
 * Boolean.
 */
package com.dalrevo.companion.facade.dji.m300.rtk

import dji.keysdk.DJIKey
import dji.keysdk.KeyManager

import org.slf4j.LoggerFactory

class InvokeBooleanKeyValue(
    private val key: DJIKey,
    private val keyManager: KeyManager
) : () -> Boolean? {

    override fun invoke(): Boolean? {
        val value = keyManager.getValue(key)
        value?.let {
            if (it is Boolean) {
                return it
            } else {
                LoggerFactory.getLogger("DjiKeyManager")
                    .error("'$key' value cast failed. Expected ${Boolean::class.javaObjectType} byt got ${it.javaClass}.")
            }
        }
        // Two cases reach this line and both return null: getValue returned null, or it returned
        // another type, which has already been logged.
        return null
    }
}
