package com.dalrevo.companion.utils

/**
 * Checks the NTRIP caster fields as typed in the RTK settings. The aircraft is given the host as its
 * caster address and the port as a number, so the port must parse; every field is required.
 */
class NtripSettingsValidator {

    companion object {
        /**
         * A host name or an IPv4 address: letters, digits, dots and hyphens, no scheme, no spaces.
         */
        private val validHostRegex: Regex = Regex("^[A-Za-z0-9]([A-Za-z0-9.-]*[A-Za-z0-9])?$")

        private val validPortRange = 1..65535

        fun isValidHost(host: String?) =
            !host.isNullOrEmpty() && validHostRegex.matches(host)

        // Digits only, so toInt() on a valid port never throws.
        fun isValidPort(port: String?) =
            !port.isNullOrEmpty() && port.all { it in '0'..'9' } && port.length <= 5 &&
                port.toInt() in validPortRange

        fun isValidUsername(username: String?) = !username.isNullOrBlank()

        fun isValidPassword(password: String?) = !password.isNullOrEmpty()

        // A mount point is one path segment of the caster: no spaces or slashes.
        fun isValidMountPoint(mountPoint: String?) =
            !mountPoint.isNullOrEmpty() && mountPoint.none { it.isWhitespace() || it == '/' }
    }
}
