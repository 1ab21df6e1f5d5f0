/*
 * A sealed marker interface with no members, so every implementation must share its package and
 * module.
 */
package com.dalrevo.facade.vehicle.route

sealed interface Payload
