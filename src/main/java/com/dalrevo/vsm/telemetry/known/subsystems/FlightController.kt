/*
 * Describes the telemetry a flight controller exposes as named, typed fields. Each concrete
 * subclass supplies protected Flow properties of nullable values, and this class turns each one
 * into a public field object by passing a property reference to a helper that fixes the field's
 * key and its numeric or enum semantic. Location pairs are handled as field groups, which split
 * one LatLon flow into separate latitude and longitude fields. The private helpers build fields
 * that every controller has, while the protected helpers let a subclass register optional fields
 * under the same fixed keys and semantics.
 */
package com.dalrevo.vsm.telemetry.known.subsystems

import com.dalrevo.vsm.telemetry.EnumSemantic
import com.dalrevo.vsm.telemetry.NumericSemantic
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.SubsystemType
import com.dalrevo.vsm.telemetry.TelemetryField.BooleanField
import com.dalrevo.vsm.telemetry.TelemetryField.DoubleField
import com.dalrevo.vsm.telemetry.TelemetryField.EnumField
import com.dalrevo.vsm.telemetry.TelemetryField.FloatField
import com.dalrevo.vsm.telemetry.TelemetryField.IntegerField
import com.dalrevo.vsm.telemetry.TelemetryField.StringField
import com.dalrevo.vsm.telemetry.TelemetryFieldGroup
import com.dalrevo.vsm.telemetry.known.AutopilotStatus
import com.dalrevo.vsm.telemetry.known.ControlMode
import com.dalrevo.vsm.telemetry.known.FlightMode
import com.dalrevo.vsm.telemetry.known.GpsFixType
import com.dalrevo.vsm.telemetry.known.LatLon
import com.dalrevo.vsm.telemetry.known.TelemetryFieldDefinition
import kotlinx.coroutines.flow.Flow

/**
 * The constructor is protected, so instances exist only through subclasses, and each one registers
 * with Subsystem under SubsystemType.FlightController.
 */
abstract class FlightController protected constructor() : Subsystem(SubsystemType.FlightController) {
	/**
	 * The takeoff helpers further down get their fields from these definitions through
	 * field(definition, getter) instead of building them from an inline key. Because the companion
	 * is protected, only subclasses can see them.
	 */
	protected companion object FieldDefinitions {
		val TAKEOFF_LATITUDE = TelemetryFieldDefinition.DoubleFieldDefinition("takeoff_latitude", NumericSemantic.Latitude)
		val TAKEOFF_LONGITUDE = TelemetryFieldDefinition.DoubleFieldDefinition("takeoff_longitude", NumericSemantic.Longitude)
	}

	/**
	 * Maps one LatLon value to two Double fields. The safe call makes both extractors yield null
	 * when the source value is null, rather than throwing.
	 */
	class HomeLocationFields : TelemetryFieldGroup<LatLon>() {
		val latitudeField = doubleField("home_latitude", NumericSemantic.Latitude) { ll -> ll?.latitude }
		val longitudeField = doubleField("home_longitude", NumericSemantic.Longitude) { ll -> ll?.longitude }
	}

	/**
	 * Splits a LatLon the same way as HomeLocationFields, but under altitude_origin_ keys. Its
	 * members are named latitude and longitude, without the Field suffix.
	 */
	class AltitudeOriginLocationFields : TelemetryFieldGroup<LatLon>() {
		val latitude = doubleField("altitude_origin_latitude", NumericSemantic.Latitude) { ll -> ll?.latitude }
		val longitude = doubleField("altitude_origin_longitude", NumericSemantic.Longitude) { ll -> ll?.longitude }
	}

	protected abstract val isArmed: Flow<Boolean?>
	/**
	 * Passing ::isArmed instead of isArmed keeps this initializer from reading the abstract
	 * property. The initializer runs inside the base constructor, before a subclass's overriding
	 * property has its backing field set, so a direct read there could see null. Every field
	 * initialized below follows the same pattern.
	 */
	val isArmedField: BooleanField = isArmedField(::isArmed)

	protected abstract val downlinkPresent: Flow<Boolean?>
	val downlinkPresentField: BooleanField = downlinkPresentField(::downlinkPresent)

	// Whether the Uplink from the ground is actually present
	protected abstract val uplinkPresent: Flow<Boolean?>
	val uplinkPresentField: BooleanField = uplinkPresentField(::uplinkPresent)

	protected abstract val altitudeRaw: Flow<Float?>
	val altitudeRawField: FloatField = altitudeRawField(::altitudeRaw)

	/**
	 * Has no single field of its own. It is exposed only through altitudeOriginLocationFields,
	 * which splits it into two coordinate fields.
	 */
	protected abstract val altitudeOriginLocation: Flow<LatLon?>

	protected abstract val latitude: Flow<Double?>
	val latitudeField: DoubleField = latitudeField(::latitude)

	protected abstract val longitude: Flow<Double?>
	val longitudeField: DoubleField = longitudeField(::longitude)

	protected abstract val satelliteCount: Flow<Int?>
	val satelliteCountField: IntegerField = satelliteCountField(::satelliteCount)

	protected abstract val groundSpeed: Flow<Float?>
	val groundSpeedField: FloatField = groundSpeedField(::groundSpeed)

	protected abstract val verticalSpeed: Flow<Float?>
	val verticalSpeedField: FloatField = verticalSpeedField(::verticalSpeed)

	protected abstract val controlMode: Flow<ControlMode?>
	val controlModeField: EnumField<ControlMode> = controlModeField(::controlMode)

	protected abstract val flightMode: Flow<FlightMode?>
	val flightModeField: EnumField<FlightMode> = flightModeField(::flightMode)

	protected abstract val autopilotStatus: Flow<AutopilotStatus?>
	val autopilotStatusField: EnumField<AutopilotStatus> = autopilotStatusField(::autopilotStatus)

	protected abstract val gpsFix: Flow<GpsFixType?>
	val gpsFixField: EnumField<GpsFixType> = gpsFixField(::gpsFix)

	/**
	 * fieldGroup receives the flow getter and a constructor reference for the group class, so
	 * creating the group is left to it. The group's extractors then pull the coordinates from each
	 * LatLon.
	 */
	val altitudeOriginLocationFields = fieldGroup(::altitudeOriginLocation, ::AltitudeOriginLocationFields)

	protected abstract val homeLocation: Flow<LatLon?>
	val homeLocationFields = fieldGroup(::homeLocation, ::HomeLocationFields)

	protected abstract val pitch: Flow<Float?>
	val pitchField: FloatField = pitchField(::pitch)

	protected abstract val roll: Flow<Float?>
	val rollField: FloatField = rollField(::roll)

	// Orientation of the nose, i.e. the longitudinal axis of the aircraft
	protected abstract val heading: Flow<Float?>
	val headingField: FloatField = headingField(::heading)

	// Course over ground = direction of actual flight path
	protected abstract val course: Flow<Float?>
	/**
	 * Carries the Heading semantic, the same as headingField, but keeps its own course key, so the
	 * two stay separate fields.
	 */
	val courseField: FloatField = floatField("course", NumericSemantic.Heading, ::course)

	// FC Specific field to track whether vehicle is flying
	protected abstract val isFlying: Flow<Boolean?>
	/**
	 * No semantic is passed here, unlike most fields in this class.
	 */
	val isFlyingField: BooleanField = booleanField("is_flying", ::isFlying)


	/**
	 * This helper is not called in this class. A subclass that reports air speed calls it with its
	 * own getter, which pins the key and semantic so every controller uses the same ones. The
	 * other protected helpers below work the same way.
	 */
	protected fun airSpeedField(dataFlowGetter: () -> Flow<Double?>): DoubleField =
		doubleField("air_speed", NumericSemantic.AirSpeed, dataFlowGetter)

	private fun altitudeRawField(dataFlowGetter: () -> Flow<Float?>): FloatField =
		floatField("altitude_raw", NumericSemantic.AltitudeRaw, dataFlowGetter)

	/**
	 * The full constant list from values() is passed as the field's set of values. Adding a
	 * constant to the enum therefore extends the field without any edit here.
	 */
	private fun autopilotStatusField(dataFlowGetter: () -> Flow<AutopilotStatus?>): EnumField<AutopilotStatus> =
		__enumField("autopilot_status", AutopilotStatus.values().toList(), EnumSemantic.AutopilotStatus, dataFlowGetter)

	protected fun autopilotStatusTextField(dataFlowGetter: () -> Flow<String?>): StringField =
		stringField("autopilot_status_text", dataFlowGetter)

	private fun controlModeField(dataFlowGetter: () -> Flow<ControlMode?>): EnumField<ControlMode> =
		__enumField("control_mode", ControlMode.values().toList(), EnumSemantic.ControlMode, dataFlowGetter)

	protected fun currentField(dataFlowGetter: () -> Flow<Float?>): FloatField =
		floatField("current", NumericSemantic.Current, dataFlowGetter)

	/**
	 * Naming the dataFlowGetter argument skips the semantic parameter, so this field gets whatever
	 * default integerField uses. By contrast, satelliteCountField passes SatelliteCount
	 * explicitly.
	 */
	protected fun currentCommandField(dataFlowGetter: () -> Flow<Int?>): IntegerField =
		integerField("current_command", dataFlowGetter = dataFlowGetter)

	protected fun currentMissionIdField(dataFlowGetter: () -> Flow<Int?>): IntegerField =
		integerField("current_mission_id", dataFlowGetter = dataFlowGetter)

	private fun downlinkPresentField(dataFlowGetter: () -> Flow<Boolean?>): BooleanField =
		booleanField("downlink_present", dataFlowGetter)

	protected fun fenceEnabledField(dataFlowGetter: () -> Flow<Boolean?>): BooleanField =
		booleanField("fence_enabled", dataFlowGetter)

	private fun flightModeField(dataFlowGetter: () -> Flow<FlightMode?>): EnumField<FlightMode> =
		__enumField("flight_mode", FlightMode.values().toList(), EnumSemantic.FlightMode, dataFlowGetter)

	private fun gpsFixField(dataFlowGetter: () -> Flow<GpsFixType?>): EnumField<GpsFixType> =
		__enumField("gps_fix", GpsFixType.values().toList(), EnumSemantic.GpsFixType, dataFlowGetter)

	private fun groundSpeedField(dataFlowGetter: () -> Flow<Float?>): FloatField =
		floatField("ground_speed", NumericSemantic.GroundSpeed, dataFlowGetter)

	private fun headingField(dataFlowGetter: () -> Flow<Float?>): FloatField =
		floatField("heading", NumericSemantic.Heading, dataFlowGetter)

	private fun isArmedField(dataFlowGetter: () -> Flow<Boolean?>): BooleanField =
		booleanField("is_armed", dataFlowGetter)

	private fun latitudeField(dataFlowGetter: () -> Flow<Double?>): DoubleField =
		doubleField("latitude", NumericSemantic.Latitude, dataFlowGetter)

	private fun longitudeField(dataFlowGetter: () -> Flow<Double?>): DoubleField =
		doubleField("longitude", NumericSemantic.Longitude, dataFlowGetter)

	/**
	 * Uses the same BatteryCapacityLevel semantic as the low and critical threshold fields at the
	 * end of the class.
	 */
	protected fun remainingPowerLevelField(dataFlowGetter: () -> Flow<Float?>): FloatField =
		floatField("remaining_power_level", NumericSemantic.BatteryCapacityLevel, dataFlowGetter)

	protected fun mainVoltageField(dataFlowGetter: () -> Flow<Float?>): FloatField =
		floatField("main_voltage", NumericSemantic.Voltage, dataFlowGetter)

	protected fun nativeFlightModeField(dataFlowGetter: () -> Flow<String?>): StringField =
		stringField("native_flight_mode", dataFlowGetter)

	private fun pitchField(dataFlowGetter: () -> Flow<Float?>): FloatField =
		floatField("pitch", NumericSemantic.Pitch, dataFlowGetter)

	private fun rollField(dataFlowGetter: () -> Flow<Float?>): FloatField =
		floatField("roll", NumericSemantic.Roll, dataFlowGetter)

	/**
	 * The remaining boolean helpers, like this one, attach no semantic and differ only in their
	 * key.
	 */
	protected fun isSimulatorField(dataFlowGetter: () -> Flow<Boolean?>): BooleanField =
		booleanField("is_simulator", dataFlowGetter)

	private fun satelliteCountField(dataFlowGetter: () -> Flow<Int?>): IntegerField =
		integerField("satellite_count", NumericSemantic.SatelliteCount, dataFlowGetter)

	protected fun standbyField(dataFlowGetter: () -> Flow<Boolean?>): BooleanField =
		booleanField("standby", dataFlowGetter)

	/**
	 * The return type is left to inference. It is the FloatField that floatField returns, as the
	 * explicitly typed courseField shows.
	 */
	protected fun takeoffAltitudeField(dataFlowGetter: () -> Flow<Float?>) =
		floatField("takeoff_altitude", NumericSemantic.AltitudeAmsl, dataFlowGetter)

	protected fun targetAltitudeAmslField(dataFlowGetter: () -> Flow<Float?>): FloatField =
		floatField("target_altitude_amsl", NumericSemantic.AltitudeAmsl, dataFlowGetter)

	/**
	 * Target, home and current altitude each come in a raw form and an AMSL form. The two forms
	 * differ only in their key and in using AltitudeRaw versus AltitudeAmsl.
	 */
	protected fun targetAltitudeRawField(dataFlowGetter: () -> Flow<Float?>): FloatField =
		floatField("target_altitude_raw", NumericSemantic.AltitudeRaw, dataFlowGetter)

	protected fun targetLatitudeField(dataFlowGetter: () -> Flow<Double?>): DoubleField =
		doubleField("target_latitude", NumericSemantic.Latitude, dataFlowGetter)

	protected fun targetLongitudeField(dataFlowGetter: () -> Flow<Double?>): DoubleField =
		doubleField("target_longitude", NumericSemantic.Longitude, dataFlowGetter)

	private fun uplinkPresentField(dataFlowGetter: () -> Flow<Boolean?>): BooleanField =
		booleanField("uplink_present", dataFlowGetter)

	/**
	 * This helper is protected yet also used by verticalSpeedField above. That lets a subclass
	 * reuse the same key and semantic, the only protected helper of which that is true.
	 */
	protected fun verticalSpeedField(dataFlowGetter: () -> Flow<Float?>): FloatField =
		floatField("vertical_speed", NumericSemantic.VerticalSpeed, dataFlowGetter)

	/**
	 * Downlink and uplink levels both use the LinkQuality semantic and are told apart only by
	 * their keys.
	 */
	protected fun downlinkLevelField(dataFlowGetter: () -> Flow<Float?>): FloatField =
		floatField("downlink_level", NumericSemantic.LinkQuality, dataFlowGetter)

	protected fun uplinkLevelField(dataFlowGetter: () -> Flow<Float?>): FloatField =
		floatField("uplink_level", NumericSemantic.LinkQuality, dataFlowGetter)

	/**
	 * These coordinates use the same Latitude and Longitude semantics as the aircraft position,
	 * but under separate rc_ keys.
	 */
	protected fun rcLatitudeField(dataFlowGetter: () -> Flow<Double?>): DoubleField =
		doubleField("rc_latitude", NumericSemantic.Latitude, dataFlowGetter)

	protected fun rcLongitudeField(dataFlowGetter: () -> Flow<Double?>): DoubleField =
		doubleField("rc_longitude", NumericSemantic.Longitude, dataFlowGetter)

	protected fun altitudeAmslField(dataFlowGetter: () -> Flow<Float?>): FloatField =
		floatField("altitude_amsl", NumericSemantic.AltitudeAmsl, dataFlowGetter)

	/**
	 * The altitude origin is reported as an AMSL value. Its horizontal position comes separately
	 * through altitudeOriginLocationFields.
	 */
	protected fun altitudeOriginField(dataFlowGetter: () -> Flow<Float?>): FloatField =
		floatField("altitude_origin", NumericSemantic.AltitudeAmsl, dataFlowGetter)

	/**
	 * Reuses GpsFixType and its semantic, so origin quality takes the same set of values as the
	 * gps_fix field.
	 */
	protected fun altitudeOriginQualityField(dataFlowGetter: () -> Flow<GpsFixType?>): EnumField<GpsFixType> =
		__enumField("altitude_origin_quality", GpsFixType.values().toList(), EnumSemantic.GpsFixType, dataFlowGetter)

	protected fun motorsOkField(dataFlowGetter: () -> Flow<Boolean?>): BooleanField =
		booleanField("motors_ok", dataFlowGetter)

	protected fun homeAltitudeAmslField(dataFlowGetter: () -> Flow<Float?>): FloatField =
		floatField("home_altitude_amsl", NumericSemantic.AltitudeAmsl, dataFlowGetter)

	protected fun homeAltitudeRawField(dataFlowGetter: () -> Flow<Float?>): FloatField =
		floatField("home_altitude_raw", NumericSemantic.AltitudeRaw, dataFlowGetter)

	/**
	 * Unlike the other helpers, this one takes its key and semantic from a shared definition in
	 * the companion rather than from arguments in the call.
	 */
	protected fun takeoffLatitudeField(dataFlowGetter: () -> Flow<Double?>): DoubleField =
		field(FieldDefinitions.TAKEOFF_LATITUDE, dataFlowGetter)

	protected fun takeoffLongitudeField(dataFlowGetter: () -> Flow<Double?>): DoubleField =
		field(FieldDefinitions.TAKEOFF_LONGITUDE, dataFlowGetter)

	/**
	 * The key is low_battery_threshold, without the word level that appears in the method name.
	 * Any consumer must match the key, not the method name.
	 */
	protected fun lowBatteryLevelThresholdField(dataFlowGetter: () -> Flow<Float?>): FloatField =
		floatField("low_battery_threshold", NumericSemantic.BatteryCapacityLevel, dataFlowGetter)

	protected fun criticalBatteryLevelThresholdField(dataFlowGetter: () -> Flow<Float?>): FloatField =
		floatField("critical_battery_threshold", NumericSemantic.BatteryCapacityLevel, dataFlowGetter)


}
