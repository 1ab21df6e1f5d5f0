/*
 * Holds a major.minor version with value equality, a matching hash and an ordering, so instances
 * can be compared with < and >.
 */
package ucs.vsm.sdk

open class TwoPartVersion(val major: Int, val minor: Int) {
    companion object {
        const val EQ: Int = 0
        const val GREATER_THEN_OTHER: Int = 1
        const val LESS_THEN_OTHER: Int = -1
    }

    override fun toString(): String = "${major}.${minor}"

    /**
     * Subclass instances with the same numbers also count as equal, since only the type check and
     * the two fields are compared.
     */
    override fun equals(other: Any?): Boolean {
        return when (other) {
            is TwoPartVersion -> other.major == major && other.minor == minor
            else -> false
        }
    }

    /**
     * Major decides first and minor only breaks a tie, so 1.9 against 2.0 gives LESS_THEN_OTHER.
     */
    operator fun compareTo(other: TwoPartVersion): Int {
        if (other.major > major) return LESS_THEN_OTHER
        if (other.major < major) return GREATER_THEN_OTHER
        if (other.minor > minor) return LESS_THEN_OTHER
        if (other.minor < minor) return GREATER_THEN_OTHER
        return EQ
    }

    /**
     * Equal versions always hash alike; 1.2 gives 1*31+2 = 33.
     */
    override fun hashCode(): Int {
        return major * 31 + minor
    }
}
