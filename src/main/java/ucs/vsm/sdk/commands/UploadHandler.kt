/*
 * Contract for a suspending upload that turns UploadArgs into an UploadResult.
 */
package ucs.vsm.sdk.commands

interface UploadHandler {
    suspend fun upload(args: UploadArgs): UploadResult
}
