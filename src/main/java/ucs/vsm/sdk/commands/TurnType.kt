/*
 * Serializable set of four turn types, each annotated with a snake_case name.
 */
package ucs.vsm.sdk.commands

import kotlinx.serialization.Serializable

@Serializable
enum class TurnType {
    @Name("stop_and_turn")
    StopAndTurn,

    @Name("straight")
    Straight,

    @Name("spline")
    Spline,

    @Name("bank_turn")
    BankTurn,
}
