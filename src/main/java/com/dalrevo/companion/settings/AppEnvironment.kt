/*
 * Provides a temp directory and a route storage directory. Each prefers app-specific external
 * storage and falls back to a private internal directory when no external files directory is
 * returned. Construction empties the temp directory and makes sure both directories exist.
 */
package com.dalrevo.companion.settings

import android.content.Context

import com.dalrevo.facade.settings.Environment

import java.io.File

class AppEnvironment(context: Context) : Environment {

    companion object {

        private const val TEMP_DIR_NAME = "temp"

        private const val TEMP_ROUTE_STORAGE_NAME = "route_storage"
    }

    override val tempDirectory = context.getExternalFilesDir(null)?.let {
        File(it, TEMP_DIR_NAME)
    } ?: context.getDir(TEMP_DIR_NAME, Context.MODE_PRIVATE)

    override val routeStorageDir = context.getExternalFilesDir(null)?.let {
        File(it, TEMP_ROUTE_STORAGE_NAME)
    } ?: context.getDir(TEMP_ROUTE_STORAGE_NAME, Context.MODE_PRIVATE)

    /**
     * Runs after both properties are set. Each construction therefore starts with an empty temp
     * directory, while route storage contents are kept.
     */
    init {
        // Delete temporary directory and all its contents
        if (tempDirectory.exists()) {
            tempDirectory.deleteRecursively()
        }
        tempDirectory.mkdirs()
        routeStorageDir.mkdirs()
    }

}
