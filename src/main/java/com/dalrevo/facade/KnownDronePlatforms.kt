/*
 * Lists the drone platforms the app knows, each with its platform name string, and maps such a
 * string to the SDK's VehiclePlatform. The lookup compares input against each entry's
 * ugcsPlatformName, so changing an entry's string changes which input it accepts.
 */
package com.dalrevo.facade

import ucs.vsm.sdk.model.VehiclePlatform

/**
 * The string is not always the same as the entry name: for example, DjiMatrice300Rtk carries
 * "DjiMatrice300RTK".
 */
enum class KnownDronePlatforms(val ugcsPlatformName: String) {
    DjiMatrice300Rtk("DjiMatrice300RTK"),
    DjiMatrice350Rtk("DjiMatrice350RTK"),
    DjiMatrice30("DjiMatrice30"),
    DjiMatrice30T("DjiMatrice30T"),
    DjiMavic3Enterprise("DjiMavic3Enterprise"),
    DjiMavic3EnterpriseThermal("DjiMavic3EnterpriseThermal"),
    DjiMavic3Multispectral("DjiMavic3Multispectral"),
    DjiMatrice4E("DjiMatrice4E"),
    DjiMatrice4T("DjiMatrice4T"),
    DjiMatrice400("DjiMatrice400"),
    DjiMavic2Zoom("DjiMavic2Zoom"),
    DjiMini4Pro("DjiMini4Pro"),
    DjiMatrice4D("DjiMatrice4D"),
    DjiMatrice4TD("DjiMatrice4TD");

    companion object {

        @Suppress("CyclomaticComplexMethod")
        fun toVehiclePlatform(platformCode: String?) = when (platformCode) {
            DjiMatrice300Rtk.ugcsPlatformName -> VehiclePlatform.DjiMatrice300RTK
            DjiMatrice350Rtk.ugcsPlatformName -> VehiclePlatform.DjiMatrice350RTK
            DjiMavic3Enterprise.ugcsPlatformName -> VehiclePlatform.DjiMavic3Enterprise
            // Names differ across the mapping: "DjiMavic3EnterpriseThermal" gives
            // VehiclePlatform.DjiMavic3Thermal, and "DjiMatrice30T" gives DjiMatrice30Thermal.
            DjiMavic3EnterpriseThermal.ugcsPlatformName -> VehiclePlatform.DjiMavic3Thermal
            DjiMavic3Multispectral.ugcsPlatformName -> VehiclePlatform.DjiMavic3Multispectral
            DjiMavic2Zoom.ugcsPlatformName -> VehiclePlatform.DjiMavic2Zoom
            DjiMini4Pro.ugcsPlatformName -> VehiclePlatform.DjiMini4Pro
            DjiMatrice30.ugcsPlatformName -> VehiclePlatform.DjiMatrice30
            DjiMatrice30T.ugcsPlatformName -> VehiclePlatform.DjiMatrice30Thermal
            DjiMatrice4E.ugcsPlatformName -> VehiclePlatform.DjiMatrice4E
            DjiMatrice4TD.ugcsPlatformName -> VehiclePlatform.DjiMatrice4TD
            DjiMatrice4T.ugcsPlatformName -> VehiclePlatform.DjiMatrice4T
            DjiMatrice4D.ugcsPlatformName -> VehiclePlatform.DjiMatrice4D
            DjiMatrice400.ugcsPlatformName -> VehiclePlatform.DjiMatrice400
            else -> null
        }
    }

}
