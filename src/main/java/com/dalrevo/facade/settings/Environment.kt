package com.dalrevo.facade.settings

import java.io.File

/**
 * Provides utility for common needs to access platform-specific functionality.
 */
interface Environment {

    /**
     * Directory where user route files can be stored.
     */
    val routeStorageDir: File

    /**
     * Directory for internal application needs across all sessions.
     */
    val tempDirectory: File
}
