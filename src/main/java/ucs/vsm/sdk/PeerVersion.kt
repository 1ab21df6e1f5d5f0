/*
 * Extends a two-part version with a patch number and an optional build tag. Equality, hash and
 * ordering include patch but ignore build, and ordering uses the inherited comparison first.
 */
package ucs.vsm.sdk

class PeerVersion(major: Int, minor: Int, val patch: Int, val build : String? = null) : TwoPartVersion(major, minor) {
    override fun toString(): String {
        // Equality ignores build, so any 0.0.0 version prints as Unknown whatever its build.
        if(this == Unknown)
            return "Unknown"

        // For example, 1.2.3 with build "abc" gives 1.2.3+abc, and a null or empty build drops the
        // suffix.
        return "$major.$minor.$patch${if(build.isNullOrEmpty()) "" else "+$build"}"
    }

    fun toString(format : StringFormat) : String {
        return when(format) {
            StringFormat.Core -> "$major.$minor.$patch"
            StringFormat.Full -> toString()
        }
    }

    enum class StringFormat {
        Core {
            override fun containsBuild(): Boolean = false
        }, Full {
            override fun containsBuild(): Boolean = true
        };
        abstract fun containsBuild() : Boolean
    }

    override fun equals(other: Any?): Boolean {
        return other is PeerVersion && super.equals(other) && other.patch == this.patch
    }

    operator fun compareTo(other : PeerVersion) : Int {
        val superOrder = super.compareTo(other)
        if(superOrder != 0)
            return superOrder

        // Patch breaks ties, so 1.2.3 compared with 1.2.5 gives -1.
        return if(other.patch > this.patch) -1 else if (other.patch < this.patch) 1 else 0
    }

    override fun hashCode(): Int {
       return super.hashCode() * 31 + patch
    }

    companion object {
        val Unknown = PeerVersion(0, 0, 0)
    }
}
