/*
 * Suspending handler with no arguments that always returns a non-null CommandResult.
 */
package ucs.vsm.sdk.commands

import java.io.IOException

interface CommandWithResultHandler {

    @Throws(IOException::class)
    suspend fun execute(): CommandResult
}
