/*
 * Maps one message object to another; both input and output are untyped.
 */
package com.dalrevo.vsm.sdk.messaging.api

interface MessageMapper {

    fun map(msg: Any): Any
}
