/*
 * Suspending handler that takes typed arguments and may return a result or null.
 */
package ucs.vsm.sdk.commands

import java.io.FileNotFoundException

interface CommandWithArgsAndResultHandler<T : CommandArgs> {

    @Throws(FileNotFoundException::class)
    suspend fun execute(args: T): CommandResult?
}
