/*
 * Declares a single-method contract that turns a Runnable into some value, possibly null.
 */
package com.dalrevo.vsm.sdk.messaging

interface TaskMapper {

    fun map(runnable: Runnable): Any?
}
