// Stand-in for WarningLevel of the aircraft maker's Mobile SDK 4: the level of a health message.
package dji.common.healthmanager;

public enum WarningLevel {
    NONE,
    NOTICE,
    CAUTION,
    WARNING,
    SERIOUS_WARNING,
    UNKNOWN
}
