/*
 * Adapts the view model's takeoff altitude increase into a no-argument function value.
 */
package com.dalrevo.companion.offline.route

internal class IncreaseTakeoffAltitudeAction(
    private val receiver: TakeoffPointAltitudeCorrectionViewModel,
) : () -> Unit {
    override fun invoke() {
        receiver.increaseTakeoffAltitude()
    }
}
