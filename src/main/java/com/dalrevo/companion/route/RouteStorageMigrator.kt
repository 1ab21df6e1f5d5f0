package com.dalrevo.companion.route

/**
 * The module binds this to FileRouteStorageMigrator over localRouteStorage.
 */
interface RouteStorageMigrator {

    /**
     * Migrates the stored routes.
     */
    fun migrate()
}
