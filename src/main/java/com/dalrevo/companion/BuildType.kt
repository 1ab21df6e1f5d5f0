/*
 * Maps build code strings to a BuildType, and any code not listed falls back to Unknown.
 */
package com.dalrevo.companion

enum class BuildType {
    Unknown, Release, Experimental, Debug;

    companion object {

        /**
         * The code passed here is fixed, so this is always Release.
         */
        val current get() = byCode("release")

        private fun byCode(code: String) : BuildType =
            when (code) {
                "experimental" -> Experimental
                "debug" -> Debug
                "release" -> Release
                else -> Unknown
            }
    }
}
