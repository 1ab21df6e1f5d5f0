/*
 * Turn modes, each exposed through IdentifiableEnum with a fixed integer id.
 */
package com.dalrevo.skyhub.messaging

enum class TurnType(override val id: Int) : IdentifiableEnum {
    StopAndTurn(0),
    Straight(1),
    Spline(2),
    AdaptiveBankTurn(3);
}
