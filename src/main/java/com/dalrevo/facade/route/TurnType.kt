/*
 * Serializable set of turn modes, encoded by constant name by default.
 */
package com.dalrevo.facade.route

import kotlinx.serialization.Serializable

@Serializable
enum class TurnType {
    StopAndTurn,
    Straight,
    Spline,
    BankTurn
}
