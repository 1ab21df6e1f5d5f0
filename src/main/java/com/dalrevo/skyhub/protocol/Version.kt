package com.dalrevo.skyhub.protocol

import ucs.vsm.sdk.TwoPartVersion

/**
 * Version of the protocol spoken with the skyhub, e.g. 0.4. Ordered by major, then minor.
 */
class Version(major: Int, minor: Int) : TwoPartVersion(major, minor), Comparable<Version> {
    override fun compareTo(other: Version): Int = super.compareTo(other)
}
