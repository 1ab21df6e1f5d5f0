package ucs.vsm.sdk.model

import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto
import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.Vehicle_type

/**
 * Enum representing various types of vehicles in the VSM SDK.
 *
 * Each vehicle type corresponds to a specific code defined as a [Vehicle_type] enum in [VsmDefinitionsProto].
 */
enum class VehicleType(val code: Int) {
    /** Represents a vehicle of type Ground. */
    Ground(Vehicle_type.VEHICLE_TYPE_GROUND.number),

    /** Represents a vehicle of type FixedWing. */
    FixedWing(Vehicle_type.VEHICLE_TYPE_FIXED_WING.number),

    /** Represents a vehicle of type Multicopter. */
    Multicopter(Vehicle_type.VEHICLE_TYPE_MULTICOPTER.number),

    /** Represents a vehicle of type Helicopter. */
    Helicopter(Vehicle_type.VEHICLE_TYPE_HELICOPTER.number),

    /** Represents a vehicle of type VTOL. */
    VTOL(Vehicle_type.VEHICLE_TYPE_VTOL.number),
}
