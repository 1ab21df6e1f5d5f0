/*
 * Shared SLF4J logger for this package, named after the package.
 */
package com.dalrevo.dji.msdk4.facade

import org.slf4j.LoggerFactory

internal val log = LoggerFactory.getLogger("com.dalrevo.dji.msdk4.facade")
