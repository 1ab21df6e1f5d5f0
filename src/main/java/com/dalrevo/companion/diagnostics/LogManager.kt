/*
 * Contract that exposes a logs directory and clears its logs.
 */
package com.dalrevo.companion.diagnostics

import java.io.File

interface LogManager {
    val logsDirectory: File
    fun clearAllLogs()
}
