package com.dalrevo.facade.vehicle.subsystems

internal class PreferredSatelliteCount : suspend (Int?, Int?) -> Int? {
    // Prefers the second count and falls back to the first one
    override suspend fun invoke(fallbackCount: Int?, preferredCount: Int?): Int? {
        // Fallback 9 and preferred 14 give 14; preferred null gives 9.
        return if (preferredCount != null) preferredCount else fallbackCount
    }
}
