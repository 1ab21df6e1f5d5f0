/*
 * Sorts network RTK channel states from the DJI SDK into connected, disabled, connecting and
 * failed groups, and maps states to short user-facing messages. Each predicate lists its states
 * explicitly and returns false for everything else, so a state can match none of the four groups.
 * The description groups states differently from the predicates and sends every state it does not
 * list to one default message.
 */
package com.dalrevo.dji.msdk4.facade

import dji.common.flightcontroller.rtk.NetworkServiceChannelState

/**
 * True for six states, for example TRANSMITTING; RTCM_USER_ACCOUNT_EXPIRES_SOON also counts as
 * connected.
 */
val NetworkServiceChannelState.isRtkConnected: Boolean
    get() = when(this) {
        NetworkServiceChannelState.RTCM_CONNECTED,
        NetworkServiceChannelState.RTCM_NORMAL,
        NetworkServiceChannelState.RTCM_USER_HAS_ACTIVATE,
        NetworkServiceChannelState.RTCM_USER_ACCOUNT_EXPIRES_SOON,
        NetworkServiceChannelState.RTCM_USE_DEFAULT_MOUNTPOINT,
        NetworkServiceChannelState.TRANSMITTING -> true

        else -> false
    }

val NetworkServiceChannelState.isRtkDisabled: Boolean
    get() = when(this) {
        NetworkServiceChannelState.DISABLED -> true
        else -> false
    }

/**
 * Covers both the server connection step and the RTCM connection step, which description reports
 * as "Connecting to server..." and "Connecting..." respectively.
 */
val NetworkServiceChannelState.isRtkConnecting: Boolean
    get() = when(this) {
        NetworkServiceChannelState.CONNECTING,
        NetworkServiceChannelState.RTCM_CONNECTING -> true

        else -> false
    }

/**
 * Only LOGIN_FAILURE and INVALID_REQUEST count as failures here; other error states such as
 * RTCM_AUTH_FAILED or NETWORK_NOT_REACHABLE return false even though description gives them error
 * messages.
 */
val NetworkServiceChannelState.isConnectionFailed: Boolean
    get() = when(this) {
        NetworkServiceChannelState.LOGIN_FAILURE,
        NetworkServiceChannelState.INVALID_REQUEST -> true

        else -> false
    }

/**
 * Several states share one message: for example, ACCOUNT_EXPIRED and RTCM_ILLEGAL_UTC_TIME both
 * give "Time verification failed.", and any state not listed gives "Not connected."
 */
val NetworkServiceChannelState.description: String
    get() = when(this) {
        /**
         * Connection pending
         */
        NetworkServiceChannelState.CONNECTING -> "Connecting to server..."

        /**
         * Connecting
         */
        NetworkServiceChannelState.RTCM_CONNECTING -> "Connecting..."

        /**
         * Verification failed
         */
        NetworkServiceChannelState.RTCM_AUTH_FAILED,
        NetworkServiceChannelState.LOGIN_FAILURE -> "Verification failed."

        /**
         * Request rejected by server
         */
        NetworkServiceChannelState.INVALID_REQUEST -> "Request rejected by server."

        /**
         * Suspending account
         */
        NetworkServiceChannelState.SERVICE_SUSPENSION -> "Suspending account."

        /**
         * Account not registered
         */
        NetworkServiceChannelState.RTCM_USER_NOT_BOUND -> "Account not registered."

        /**
         * Account not activated
         */
        NetworkServiceChannelState.RTCM_USER_NOT_ACTIVATED -> "Account not activated."

        /**
         * Time verification failed
         */
        NetworkServiceChannelState.ACCOUNT_EXPIRED,
        NetworkServiceChannelState.RTCM_ILLEGAL_UTC_TIME -> "Time verification failed."

        /**
         * Network unavailable
         */
        NetworkServiceChannelState.NETWORK_NOT_REACHABLE -> "Network unavailable."

        /**
         * Setting network RTK coordinates failed
         */
        NetworkServiceChannelState.RTCM_SET_COORDINATE_FAILURE -> "Setting network RTK coordinates failed."

        /**
         * Account error
         */
        NetworkServiceChannelState.ACCOUNT_ERROR,
        NetworkServiceChannelState.RTCM_ACTIVATED_FAILED -> "Account error."

        /**
         * Connecting to server failed
         */
        NetworkServiceChannelState.SERVER_NOT_REACHABLE -> "Connecting to server failed."

        /**
         * Not connected
         */
        else -> "Not connected."
    }
