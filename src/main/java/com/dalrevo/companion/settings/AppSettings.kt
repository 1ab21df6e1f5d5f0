package com.dalrevo.companion.settings

import com.dalrevo.ssdp.SsdpConstants
import java.io.File

/**
 * Only the log location must be supplied. The SSDP advertisement goes to the SSDP multicast group
 * and port unless the system properties `ssdp.group` / `ssdp.port` name another target (runs and
 * tests here point it at 127.0.0.1).
 */
data class AppSettings (
    val vsmServicePort: Int = 54322,
    val logDirectory: File,
    val logFileName: String,
    val ssdpGroupAddress: String = System.getProperty("ssdp.group") ?: SsdpConstants.MULTICAST_GROUP_ADDRESS,
    val ssdpPort: Int = System.getProperty("ssdp.port")?.toInt() ?: SsdpConstants.MULTICAST_PORT,
)
