/*
 * Exposes one shared SLF4J logger, named after this package, for messaging code.
 */
package com.dalrevo.vsm.sdk.messaging

import org.slf4j.Logger
import org.slf4j.LoggerFactory

val log: Logger = LoggerFactory.getLogger("com.dalrevo.vsm.sdk.messaging")
