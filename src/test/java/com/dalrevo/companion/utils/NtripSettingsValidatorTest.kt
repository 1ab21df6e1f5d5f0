/*
 * Checks the Boolean checks of NtripSettingsValidator, one method for each NTRIP connection field:
 * host, port, username, password and mount point. Each test sets valid inputs against inputs just
 * outside the rule, such as empty or blank strings, spaces, a URL scheme, a leading dot, or port
 * numbers one past either end of the range.
 */
package com.dalrevo.companion.utils

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class NtripSettingsValidatorTest {

    @Test
    fun hostIsANameOrAddressWithoutSchemeOrSpaces() {
        assertTrue(NtripSettingsValidator.isValidHost("rtk2go.example.net"))
        assertTrue(NtripSettingsValidator.isValidHost("192.168.1.20"))
        assertFalse(NtripSettingsValidator.isValidHost(""))
        assertFalse(NtripSettingsValidator.isValidHost("  "))
        assertFalse(NtripSettingsValidator.isValidHost("caster .net"))
        assertFalse(NtripSettingsValidator.isValidHost("http://caster.net"))
        // A host that starts with a dot has an empty first label, so it is rejected.
        assertFalse(NtripSettingsValidator.isValidHost(".caster.net"))
    }

    @Test
    fun portIsANumberFrom1To65535() {
        assertTrue(NtripSettingsValidator.isValidPort("1"))
        assertTrue(NtripSettingsValidator.isValidPort("2101"))
        assertTrue(NtripSettingsValidator.isValidPort("65535"))
        // 0 and 65536 are the values just outside the valid range of 1..65535.
        assertFalse(NtripSettingsValidator.isValidPort("0"))
        assertFalse(NtripSettingsValidator.isValidPort("65536"))
        assertFalse(NtripSettingsValidator.isValidPort(""))
        assertFalse(NtripSettingsValidator.isValidPort("-1"))
        assertFalse(NtripSettingsValidator.isValidPort("21 01"))
        // This number is too large for an Int, so the validator must return false rather than
        // throw.
        assertFalse(NtripSettingsValidator.isValidPort("99999999999"))
    }

    @Test
    fun credentialsAndMountPointAreRequired() {
        assertTrue(NtripSettingsValidator.isValidUsername("surveyor"))
        assertFalse(NtripSettingsValidator.isValidUsername(" "))
        assertTrue(NtripSettingsValidator.isValidPassword("s3cret"))
        assertFalse(NtripSettingsValidator.isValidPassword(""))
        assertTrue(NtripSettingsValidator.isValidMountPoint("RTCM3_MSM"))
        assertFalse(NtripSettingsValidator.isValidMountPoint(""))
        assertFalse(NtripSettingsValidator.isValidMountPoint("RTCM3 MSM"))
        // A slash is not allowed in a mount point, just as a space is not.
        assertFalse(NtripSettingsValidator.isValidMountPoint("a/b"))
    }
}
