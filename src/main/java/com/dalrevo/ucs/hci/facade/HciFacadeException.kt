/*
 * Sealed error hierarchy thrown by facade calls; a when over its subtypes needs only General and
 * LicenseViolated branches.
 */
package com.dalrevo.ucs.hci.facade

sealed class HciFacadeException @JvmOverloads constructor(msg: String?, cause: Throwable? = null) :
    Throwable(msg, cause) {

    class General(msg: String?, cause: Throwable? = null) :
        HciFacadeException(msg, cause)

    class LicenseViolated @JvmOverloads constructor(msg: String?, cause: Throwable? = null) :
        HciFacadeException(msg, cause)
}
