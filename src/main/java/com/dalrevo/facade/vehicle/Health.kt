/*
 * Abstract source of device health reports: subclasses publish a flow of lists of Information
 * entries, each graded by a Level.
 */
package com.dalrevo.facade.vehicle

import kotlinx.coroutines.flow.Flow

abstract class Health {

    abstract val information: Flow<List<Information>>

    /**
     * Information about health of the device.
     */
    data class Information(
        val message: String,
        val description: String,
        val level: Level
    )

    enum class Level {
        Normal,
        Warning,
        Critical,
        Unknown
    }
}
