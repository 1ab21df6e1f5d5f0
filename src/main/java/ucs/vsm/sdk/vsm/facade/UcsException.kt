/*
 * Sealed exception with two nested variants, General and LicenseConstraint, each taking an
 * optional message.
 */
package ucs.vsm.sdk.vsm.facade

sealed class UcsException : Throwable {

    /**
     * Private, so only the nested variants can call it.
     */
    private constructor(msg: String?) : super(msg)

    class General(msg: String?): UcsException(msg)

    class LicenseConstraint(msg: String?): UcsException(msg)

}
