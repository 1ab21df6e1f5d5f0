/*
 * A throwable that carries a plain message and a Phrase instance, whose string form is returned as
 * the localized message.
 */
package com.dalrevo.facade.vehicle

import com.dalrevo.facade.Phrase

class UnsupportedVehicleException(
    msg: String,
    private val msgLocalized: Phrase.Instance
) : Throwable(msg) {

    override fun getLocalizedMessage(): String = msgLocalized.toString()
}
