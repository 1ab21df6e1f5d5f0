/*
 * Sealed upload errors; MaxDistanceLimitExceeded, its only subtype, carries a message and optional
 * cause.
 */
package ucs.vsm.sdk.commands

sealed class UploadException @JvmOverloads constructor(msg: String?, cause: Throwable? = null) : Throwable(msg, cause) {
    class MaxDistanceLimitExceeded(msg: String?, cause: Throwable? = null) : UploadException(msg, cause)
}
