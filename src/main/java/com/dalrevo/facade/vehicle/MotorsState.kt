/*
 * Armed or disarmed motor state; the empty companion lets extensions attach to it.
 */
package com.dalrevo.facade.vehicle

sealed class MotorsState {

    data object Armed: MotorsState()

    data object Disarmed: MotorsState()

    companion object
}
