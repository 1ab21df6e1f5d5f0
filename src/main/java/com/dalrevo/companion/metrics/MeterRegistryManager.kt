/*
 * Contract for switching online and file metric export on and off independently.
 */
package com.dalrevo.companion.metrics

interface MeterRegistryManager : AutoCloseable {
    fun enableOnline(endpoint: String, dbName: String)
    fun disableOnline()
    fun enableFile()
    fun disableFile()
}
