/*
 * Maps the SDK's reference station source onto RtkMode. A custom network service becomes NTRIP and
 * a base station becomes D_RTK, while network RTK, DPS and unknown all become UNKNOWN.
 */
package com.dalrevo.dji.msdk4.facade

import com.dalrevo.facade.rtk.RtkMode

import dji.common.flightcontroller.rtk.ReferenceStationSource

fun ReferenceStationSource.toMode(): RtkMode =
    when (this) {
        ReferenceStationSource.NONE -> RtkMode.NONE
        ReferenceStationSource.CUSTOM_NETWORK_SERVICE -> RtkMode.NTRIP
        ReferenceStationSource.BASE_STATION -> RtkMode.D_RTK
        ReferenceStationSource.NETWORK_RTK,
        ReferenceStationSource.DPS,
        ReferenceStationSource.UNKNOWN -> RtkMode.UNKNOWN
    }
