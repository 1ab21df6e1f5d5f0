package com.dalrevo.companion.route

interface TrackRepository {

    /**
     * Thrown by getTrack for a route never persisted; extends Throwable, not Exception.
     */
    class TrackForNotPersistedRoute : Throwable()

    /**
     * @throws TrackForNotPersistedRoute exception if called for not persisted route
     */
    @Throws(TrackForNotPersistedRoute::class)
    fun getTrack(route: Route): Track

    fun update(track: Track, route: Route)
}
