/*
 * Creates a new TimberLogger for each requested name, with no caching.
 */
package com.dalrevo.companion.slf4j.timber

import org.slf4j.ILoggerFactory
import org.slf4j.Logger

/**
 * Custom ILoggerFactory for Timber
 */
class TimberLoggerFactory : ILoggerFactory {

    override fun getLogger(name: String): Logger {
        return TimberLogger(name)
    }
}
