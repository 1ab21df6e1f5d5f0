/*
 * Functional suspending handler that takes typed arguments and returns no result.
 */
package ucs.vsm.sdk.commands

import java.io.FileNotFoundException

fun interface CommandWithArgsHandler<T : CommandArgs> {

    @Throws(FileNotFoundException::class)
    suspend fun execute(args: T)
}
