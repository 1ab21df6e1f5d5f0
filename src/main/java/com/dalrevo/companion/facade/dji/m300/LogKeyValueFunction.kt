/*
 * Reads the current value of one DJI key from the KeyManager each time it is invoked.
 */
package com.dalrevo.companion.facade.dji.m300

import dji.keysdk.DJIKey
import dji.keysdk.KeyManager

internal class LogKeyValueFunction(
    private val key: DJIKey,
    private val manager: KeyManager,
) : () -> Any? {
    override fun invoke(): Any? {
        return manager.getValue(key)
    }
}
