package ucs.vsm.sdk.model

/**
 * Represents different platforms the VSM SDK can connect to, such as specific models of DJI drones.
 * Each entry in this enum corresponds to a unique platform identifier string used for communication and identification.
 */
enum class VehiclePlatform(internal val code: String) {

    /**
     * Represents a general emulator platform for simulation purposes.
     */
    Emulator("emulator"),

    /**
     * Represents the DJI Mavic 3 Enterprise drone platform.
     */
    DjiMavic3Enterprise("dji_mavic_3_enterprise"),

    /**
     * Represents the DJI Mavic 3 Thermal Enterprise drone platform.
     */
    DjiMavic3Thermal("dji_mavic_3_enterprise_thermal"),

    /**
     * Represents the DJI Mavic 3 Multispectral drone platform.
     */
    DjiMavic3Multispectral("dji_mavic_3_multispectral"),

    /**
     * Represents the DJI Matrice 300 RTK drone platform.
     */
    DjiMatrice300RTK("dji_matrice300_rtk"),

    /**
     * Represents the DJI Matrice 350 RTK drone platform.
     */
    DjiMatrice350RTK("dji_matrice350_rtk"),

    /**
     * Represents the DJI Matrice 30 drone platform.
     */
    DjiMatrice30("dji_matrice_30"),

    /**
     * Represents the DJI Matrice 30T drone platform.
     */
    DjiMatrice30Thermal("dji_matrice_30_t"),

    /**
     * Represents the DJI Mavic 2 Zoom drone platform.
     */
    DjiMavic2Zoom("dji_mavic_2_zoom"),

    /**
     * Represents the DJI Mavic 2 Pro drone platform.
     */
    DjiMavic2Pro("dji_mavic_2_pro"),

    /**
     * Represents the DJI Matrice 3D drone platform.
     */
    DjiMatrice3D("dji_matrice_3_d"),

    /**
     * Represents the DJI Matrice 3TD drone platform.
     */
    DjiMatrice3TD("dji_matrice_3_td"),

    /**
     * Represents the DJI Matrice 4E drone platform.
     */
    DjiMatrice4E("dji_matrice_4_e"),

    /**
     * Represents the DJI Matrice 4T drone platform.
     */
    DjiMatrice4T("dji_matrice_4_t"),

    /**
     * Represents the DJI Matrice 400 drone platform.
     */
    DjiMatrice400("dji_matrice400"),

    /**
     * Represents the DJI Mini 4 Pro drone platform.
     */
    DjiMini4Pro("dji_mini_4_pro"),

    /**
     * Represents the DJI Matrice 4D drone platform.
     */
    DjiMatrice4D("dji_matrice_4_d"),

    /**
     * Represents the DJI Matrice 4TD drone platform.
     */
    DjiMatrice4TD("dji_matrice_4_td"),
}
