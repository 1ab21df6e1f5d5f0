/*
 * Defines the closed set of sensor kinds, each with a display name and a printf-style pattern for
 * rendering a Float reading. Fixed kinds are singletons. Custom sensors are keyed by a code and
 * cached, so each code maps to one instance. Types sort by display name.
 */
package com.dalrevo.skyhub

import java.util.Locale
import kotlinx.serialization.Serializable

@Serializable
sealed class SensorType: Comparable<SensorType> {
    abstract val name: String
    abstract val formatString: String

    /**
     * Uses the default locale, so 2.5 on the Altimeter gives "2.50 m" or "2,50 m" depending on
     * that locale.
     */
    fun format(value: Float): String {
        return String.format(Locale.getDefault(), formatString, value)
    }

    override fun compareTo(other: SensorType): Int {
        return this.name.compareTo(other.name)
    }

    @Serializable
    sealed class Scalar(override val name: String, override val formatString: String): SensorType() {
        @Serializable
        object ConductivityMeter : Scalar("Conductivity Meter", "%.2f mS/m")
        @Serializable
        object EchoSounder : Scalar("Echo Sounder", "%.2f m")
        @Serializable
        object Altimeter : Scalar("Altimeter", "%.2f m")
        @Serializable
        object Anemometer : Scalar("Anemometer", "%.2f m/s")
        @Serializable
        object MetalDetector : Scalar("Metal Detector", "%.2f mV")
        @Serializable
        object GasDetector : Scalar("Gas Detector", "%.2f PPM*M")
        @Serializable
        class CustomSensor private constructor(val code: CustomSensorCode) :
            Scalar("Sensor #${code}", "%.2f"){

            /**
             * Equality and hash depend only on the code, which matches the per-code caching in
             * byCode.
             */
            override fun equals(other: Any?): Boolean {
                if (other !is CustomSensor) return false
                return this.code == other.code
            }

            override fun hashCode(): Int {
                return code.hashCode() + 39
            }

            companion object {
                // One shared instance per sensor code.
                private val instances = mutableMapOf<CustomSensorCode, CustomSensor>()
                /**
                 * Builds the instance on the first request for a code. Later calls with an equal
                 * code return that same object.
                 */
                fun byCode(code: CustomSensorCode) : CustomSensor {
                    return instances.computeIfAbsent(code) {
                        CustomSensor(code)
                    }
                }
            }
        }
    }
}
