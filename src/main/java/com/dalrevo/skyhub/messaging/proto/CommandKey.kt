/*
 * Pairs a numeric id with a string key. Both fields are mutable.
 */
package com.dalrevo.skyhub.messaging.proto

class CommandKey(
    var id: Int,
    var key: String
)
