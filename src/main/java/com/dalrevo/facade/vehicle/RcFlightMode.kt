/*
 * Lists seven remote-controller flight modes by name only, with no attached values.
 */
package com.dalrevo.facade.vehicle

enum class RcFlightMode {
    Function,
    Attitude,
    Sport,
    Positioning,
    Gentle,
    Manual,
    Tripod
}
