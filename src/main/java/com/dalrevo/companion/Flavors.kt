package com.dalrevo.companion

/**
 * Organizes flavor names.
 */
object Flavors {

    /**
     * Plain val, not const, so these cannot be annotation arguments.
     */
    val M300 = "m300"

    val MODERN = "modern"
}
