/*
 * Flags which of the five NTRIP input fields failed validation, with one Boolean per field where
 * true marks that field invalid.
 */
package com.dalrevo.companion.ui.state

data class RtkNtripValidationState(
    val isHostInvalid: Boolean,
    val isPortInvalid: Boolean,
    val isUsernameInvalid: Boolean,
    val isPasswordInvalid: Boolean,
    val isMountPointInvalid: Boolean
) {

    companion object {

        /**
         * Starting state with every flag false.
         */
        fun allValid() = RtkNtripValidationState(
            isHostInvalid = false,
            isPortInvalid = false,
            isUsernameInvalid = false,
            isPasswordInvalid = false,
            isMountPointInvalid = false
        )

    }

}
