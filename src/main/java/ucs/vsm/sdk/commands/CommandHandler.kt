/*
 * Functional interface whose single suspend execute runs a command, so lambdas qualify.
 */
package ucs.vsm.sdk.commands

fun interface CommandHandler {
    suspend fun execute()
}
