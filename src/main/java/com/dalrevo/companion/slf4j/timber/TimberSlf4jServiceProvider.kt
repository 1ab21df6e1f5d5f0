/*
 * Supplies SLF4J with its factories: initialize creates the Timber logger factory together with
 * SLF4J's basic marker factory and MDC adapter, and the getters return them.
 */
package com.dalrevo.companion.slf4j.timber

import org.slf4j.ILoggerFactory
import org.slf4j.IMarkerFactory
import org.slf4j.helpers.BasicMDCAdapter
import org.slf4j.helpers.BasicMarkerFactory
import org.slf4j.spi.MDCAdapter
import org.slf4j.spi.SLF4JServiceProvider

/**
 * Registers SLF4JServiceProvider to show log lines from slf4j with Timber.
 */
class TimberSlf4jServiceProvider : SLF4JServiceProvider {

    /**
     * These fields are lateinit, so calling a getter before initialize throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _loggerFactory: ILoggerFactory
    private lateinit var _markerFactory: IMarkerFactory
    private lateinit var _mdcAdapter: MDCAdapter

    override fun getLoggerFactory(): ILoggerFactory {
        return _loggerFactory
    }

    override fun getMarkerFactory(): IMarkerFactory {
        return _markerFactory
    }

    override fun getMDCAdapter(): MDCAdapter {
        return _mdcAdapter
    }

    /**
     * The SLF4J API version this provider declares that it targets.
     */
    override fun getRequestedApiVersion(): String {
        return "2.0.7"
    }

    override fun initialize() {
        _loggerFactory = TimberLoggerFactory()
        _markerFactory = BasicMarkerFactory()
        _mdcAdapter = BasicMDCAdapter()
    }
}
