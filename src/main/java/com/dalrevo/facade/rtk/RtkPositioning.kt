/*
 * Kinds of positioning solution, each paired with a short display label.
 */
package com.dalrevo.facade.rtk

enum class RtkPositioning(val positioningName: String) {
    NONE("N/A"),
    SINGLE_POINT("SINGLE"),
    FLOAT("FLOAT"),
    FIXED_POINT("FIXED"),
    GNSS_ABOVE("GNSS ABOVE")
}
