/*
 * Mission lifecycle: nothing uploaded, a route ready to start, or a route executing toward a
 * waypoint index.
 */
package com.dalrevo.skyhub

sealed class SkyhubMissionState {
    data object NotUploaded : SkyhubMissionState()

    class ReadyToStart(
        val routeId: Int
    ) : SkyhubMissionState()

    class Executing(
        val routeId: Int,
        val targetWpIndex: Int
    ) : SkyhubMissionState()
}
