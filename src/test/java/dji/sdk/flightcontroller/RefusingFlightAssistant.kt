package dji.sdk.flightcontroller

import dji.common.error.DJIError
import dji.common.util.CommonCallbacks

/** The flight assistant of an aircraft that refuses to switch its horizontal avoidance. */
class RefusingFlightAssistant : FlightAssistant() {
    override fun setHorizontalVisionObstacleAvoidanceEnabled(enabled: Boolean, callback: CommonCallbacks.CompletionCallback<DJIError>?) {
        callback?.onResult(DJIError.COMMON_EXECUTION_FAILED)
    }
}
