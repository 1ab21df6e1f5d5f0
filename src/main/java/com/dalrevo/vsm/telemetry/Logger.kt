/*
 * Shares one SLF4J logger, named after VehicleTelemetry, across the package.
 */
package com.dalrevo.vsm.telemetry

import org.slf4j.Logger
import org.slf4j.LoggerFactory

val logger: Logger = LoggerFactory.getLogger(VehicleTelemetry::class.java)
