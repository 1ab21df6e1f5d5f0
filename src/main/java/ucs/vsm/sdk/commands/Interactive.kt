/*
 * Implemented by types that offer a list of executable commands.
 */
package ucs.vsm.sdk.commands

interface Interactive {
    val commands:CommandList<ExecutableCommand>
}
