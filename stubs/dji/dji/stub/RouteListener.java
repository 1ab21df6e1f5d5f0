// Part of the stand-in for the aircraft maker's Mobile SDK 4: told how the simulated aircraft
// flies a route that a mission operator handed it.
package dji.stub;

public interface RouteListener {
    /** The aircraft has reached the waypoint at this index and heads for the next one. */
    void onWaypointReached(int index);

    /** The aircraft has reached the last waypoint and hovers there. */
    void onFinished();

    /** The aircraft has stopped at its flight radius limit and hovers there; the route stays. */
    default void onRadiusLimitReached() {
    }
}
