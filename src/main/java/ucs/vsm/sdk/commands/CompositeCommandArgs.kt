/*
 * Command arguments that carry a list of per-subcommand values of type T.
 */
package ucs.vsm.sdk.commands

interface CompositeCommandArgs<T> : CommandArgs {

    val subcommands: List<T>
}
