/*
 * A sealed result of a device check: success, warning or error, each with its own description, or
 * an Unknown singleton.
 */
package com.dalrevo.facade.vehicle

sealed class DeviceState {

    data class Success(
        override val description: String,
    ) : DeviceState()

    data class Warning(
        override val description: String,
    ) : DeviceState()

    data class Error(
        override val description: String,
    ) : DeviceState()

    data object Unknown : DeviceState() {
        override val description: String = "Unknown"
    }

    /**
     * Every subtype must supply this; the data classes take it as a constructor argument.
     */
    abstract val description: String
}
