package com.dalrevo.companion.settings

import java.io.File

/**
 * Only the service port has a default; log location must be supplied.
 */
data class AppSettings (
    val vsmServicePort: Int = 54322,
    val logDirectory: File,
    val logFileName: String
)
