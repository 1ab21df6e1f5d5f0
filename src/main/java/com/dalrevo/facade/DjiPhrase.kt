/*
 * A closed set of Phrase values for DJI status and error cases. Being data objects, each has
 * equality by type and a toString that prints its own name.
 */
package com.dalrevo.facade

sealed class DjiPhrase : Phrase() {
    data object IncorrectStatus : DjiPhrase()

    @Suppress("EnumEntryName")
    data object LiveStreamNetworkError : DjiPhrase()

    @Suppress("EnumEntryName")
    data object LiveStreamUnknownError : DjiPhrase()

    @Suppress("EnumEntryName", "ClassName")
    data object DroneArmedOnGroundError : DjiPhrase()

    @Suppress("EnumEntryName")
    data object HeightLimitExceeded : DjiPhrase()

    @Suppress("EnumEntryName")
    data object RadiusLimitExceeded : DjiPhrase()
}
