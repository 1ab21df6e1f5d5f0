/*
 * Sealed set of localized message keys, one object per message. Each object keeps its own Getter,
 * set through init, and getLocalized formats that getter's template with the given arguments.
 * createInstance captures arguments and formats only when toString is called. init must run on an
 * object before any of its text is read.
 */
package com.dalrevo.facade

sealed class Phrase {

    object UnknownError : Phrase()

    object RouteUploadedToSkyhub : Phrase()
    object NotificationManagerStarted : Phrase()
    object NotificationManagerStopped : Phrase()

    object VehicleHasActiveRoute : Phrase()
    object RouteUploaded : Phrase()
    object RouteUploadedToFlightController : Phrase()
    object RouteUploadFailed : Phrase()
    object RouteUploadFailedWithoutReason : Phrase()
    object RouteMaxAltitudeExceedsPlatformMaxAltitude : Phrase()
    object RouteNotUploaded : Phrase()
    object RouteCompleted : Phrase()
    object RouteStarted : Phrase()
    object RouteStartFailed : Phrase()
    object RouteCanceled : Phrase()
    object RouteCancelFailed : Phrase()
    object RoutePaused : Phrase()
    object RoutePauseFailed : Phrase()
    object RouteResumed : Phrase()
    object RouteResumeFailed : Phrase()
    /**
     * Reason is a plain holder object; its three members are Phrase objects of their own, not
     * subtypes of RouteInterrupted.
     */
    object RouteInterrupted : Phrase() {
        object Reason {
            object Unknown : Phrase()
            object ObstacleAvoidance : Phrase()
            object MaxDistanceReached : Phrase()
        }
    }

    object AircraftIsNotConnected : Phrase()
    object M300IsNotSupported : Phrase()

    object TakeoffInProgress : Phrase()
    object TakeoffFailed : Phrase()

    object LandInProgress : Phrase()
    object LandFailed : Phrase()

    object RthInProgress : Phrase()
    object RthFailed : Phrase()

    object SwitchedToManual : Phrase()
    object SwitchToManualFailed : Phrase()

    object SimulatorEnablingFailed : Phrase()
    object SimulatorEnabled : Phrase()

    object LogsCleared : Phrase()
    object LogsClearingFailed : Phrase()

    object AircraftOverheated : Phrase()

    object WeakGpsSignal : Phrase()
    object CriticallyLowBatteryWarning : Phrase()
    object LowBatteryWarning : Phrase()
    object ObstacleAvoidanceTurnedOffWarning : Phrase()
    object SmartRthDisabled : Phrase()
    object RouteDistanceLimitWithBufferExceeded : Phrase()
    object RouteDistanceLimitExceeded : Phrase()
    object RouteHeightLimitExceeded : Phrase()
    object RtkConnectionLost : Phrase()
    object UnknownGpsLevel : Phrase()

    object ChangeRcFlightModeToNP : Phrase()
    object UseCustomPayloadMonitorToConfigureAndActivateTtfMission : Phrase()
    object AircraftIsUnsupported : Phrase()
    object TakeoffPointAltitudeLowerWarning : Phrase()
    object TakeoffPointAltitudeHigherWarning : Phrase()
    object HoldingIllegalState : Phrase()

    object ArchiveSizeExceeded : Phrase()
    object Close : Phrase()

    /**
     * An Instance produces its text in toString, so it can be passed around and is localized only
     * when it is turned into a string.
     */
    interface Instance {
        override fun toString(): String
    }

    /**
     * A fun interface, so init can take a lambda; Phrase always calls it with no arguments.
     */
    fun interface Getter {
        fun getLocalized(vararg formatArgs: Any): String
    }

    /**
     * Both fields belong to each Phrase object separately, so every object must get its own init
     * call.
     */
    private var _isInit: Boolean = false

    /**
     * Reading it before init throws UninitializedPropertyAccessException.
     */
    private lateinit var getter: Getter

    fun init(localized: Getter) {
        if (_isInit) {
            error("Resource already initialized.")
        }

        getter = localized
    }

    /**
     * The getter supplies the raw template, which is then formatted with String.format. For
     * example, the template "Battery %d%%" with argument 20 gives "Battery 20%". If there are
     * fewer arguments than format specifiers, a MissingFormatArgumentException is thrown.
     */
    fun getLocalized(vararg args: Any): String = getter.getLocalized().format(*args)

    /** The text without arguments, as [getLocalized] gives it. */
    val localized: String
        get() = getLocalized()

    /**
     * The arguments are captured here, and the getter and format run again on every toString call,
     * so the text follows the getter's current output.
     */
    fun createInstance(vararg formatArgs: Any): Instance {
        return object : Instance {
            override fun toString(): String = getLocalized(*formatArgs)
        }
    }
}
