package com.dalrevo.vsm.telemetry

/**
 * Identifies a telemetry field within its vehicle: the field's name as registered on the station.
 */
typealias FieldId = String
