// Stand-in for ConnectionFailSafeBehavior of the aircraft maker's Mobile SDK 4: what the aircraft does when the remote controller link is lost.
package dji.common.flightcontroller;

public enum ConnectionFailSafeBehavior {
    HOVER,
    LANDING,
    GO_HOME,
    UNKNOWN
}
