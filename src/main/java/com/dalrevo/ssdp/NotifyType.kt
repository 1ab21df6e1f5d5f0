/*
 * Maps the three SSDP notification subtypes to their wire strings and back.
 */
package com.dalrevo.ssdp

enum class NotifyType(val type: String) {
    Alive("ssdp:alive"),
    Update("ssdp:update"),
    ByeBye("ssdp:byebye");

    companion object {
        /**
         * Matches by case-sensitive substring, checking alive, update and byebye in that order, so
         * "ssdp:alive" gives Alive; no match throws.
         */
        fun resolve(value: String): NotifyType = when {
            "alive" in value -> Alive
            "update" in value -> Update
            "byebye" in value -> ByeBye
            else -> throw IllegalArgumentException("Unknown notify type: '$value'.")
        }
    }
}
