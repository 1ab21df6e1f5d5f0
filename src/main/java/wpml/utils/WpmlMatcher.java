/*
 * Gives the Simple XML framework a converter for each WPML value type, so fields of those types
 * are read and written as plain text. The constructor builds a class-to-transform table once, and
 * match looks up the requested class in it. Enum-like types use their own static map from XML key
 * to constant, keyed by either integer or string. Booleans use 1 and 0, and coordinates use the
 * comma-separated transformer.
 */
package wpml.utils;

import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.transform.Matcher;
import org.simpleframework.xml.transform.Transform;

import wpml.WaypointPoiCoordinate;
import wpml.mapping.ActionActuatorFunc;
import wpml.mapping.ActionTriggerType;
import wpml.mapping.AircraftPathMode;
import wpml.mapping.CoordinateMode;
import wpml.mapping.ExecuteHeightMode;
import wpml.mapping.ExecuteRcLostActionType;
import wpml.mapping.ExitOnRcLostType;
import wpml.mapping.FinishActionType;
import wpml.mapping.FlyToWaylineMode;
import wpml.mapping.FocusMode;
import wpml.mapping.GimbalPitchMode;
import wpml.mapping.GimbalRotateMode;
import wpml.mapping.HeightMode;
import wpml.mapping.ImageFormat;
import wpml.mapping.MeteringMode;
import wpml.mapping.PayloadPosition;
import wpml.mapping.RecordPointCloudOperations;
import wpml.mapping.ReturnMode;
import wpml.mapping.SamplingRate;
import wpml.mapping.ScanningMode;
import wpml.mapping.TemplateType;
import wpml.mapping.WaypointHeadingMode;
import wpml.mapping.WaypointHeadingPathMode;
import wpml.mapping.WaypointTurnMode;
import wpml.transformer.WaypointPoiCoordinatesTransformer;

public final class WpmlMatcher implements Matcher {
    /**
     * Keyed by exact class, so a subclass of a registered type finds no entry. The table is filled
     * only in the constructor.
     */
    private final HashMap<Class<?>, Transform<?>> transformByType;

    public WpmlMatcher() {
        transformByType = new HashMap<>();
        transformByType.put(ActionActuatorFunc.class, new StringEnumTransform<>(ActionActuatorFunc.map));
        transformByType.put(ActionTriggerType.class, new StringEnumTransform<>(ActionTriggerType.map));
        transformByType.put(AircraftPathMode.class, new StringEnumTransform<>(AircraftPathMode.map));
        transformByType.put(CoordinateMode.class, new StringEnumTransform<>(CoordinateMode.map));
        transformByType.put(ExecuteHeightMode.class, new StringEnumTransform<>(ExecuteHeightMode.map));
        transformByType.put(ExecuteRcLostActionType.class, new StringEnumTransform<>(ExecuteRcLostActionType.map));
        transformByType.put(ExitOnRcLostType.class, new StringEnumTransform<>(ExitOnRcLostType.map));
        transformByType.put(FinishActionType.class, new StringEnumTransform<>(FinishActionType.map));
        transformByType.put(FlyToWaylineMode.class, new StringEnumTransform<>(FlyToWaylineMode.map));
        transformByType.put(GimbalPitchMode.class, new StringEnumTransform<>(GimbalPitchMode.map));
        transformByType.put(GimbalRotateMode.class, new StringEnumTransform<>(GimbalRotateMode.map));
        transformByType.put(HeightMode.class, new StringEnumTransform<>(HeightMode.map));
        transformByType.put(MeteringMode.class, new StringEnumTransform<>(MeteringMode.map));
        // PayloadPosition and SamplingRate are written as numbers, so they use the integer-keyed
        // transform. Every other enum type here uses the string-keyed one.
        transformByType.put(PayloadPosition.class, new IntegerEnumTransform<>(PayloadPosition.map));
        transformByType.put(TemplateType.class, new StringEnumTransform<>(TemplateType.map));
        transformByType.put(WaypointHeadingMode.class, new StringEnumTransform<>(WaypointHeadingMode.map));
        transformByType.put(WaypointHeadingPathMode.class, new StringEnumTransform<>(WaypointHeadingPathMode.map));
        transformByType.put(WaypointTurnMode.class, new StringEnumTransform<>(WaypointTurnMode.map));
        transformByType.put(RecordPointCloudOperations.class, new StringEnumTransform<>(RecordPointCloudOperations.map));
        transformByType.put(FocusMode.class, new StringEnumTransform<>(FocusMode.map));
        transformByType.put(ReturnMode.class, new StringEnumTransform<>(ReturnMode.map));
        transformByType.put(ScanningMode.class, new StringEnumTransform<>(ScanningMode.map));
        transformByType.put(SamplingRate.class, new IntegerEnumTransform<>(SamplingRate.map));
        transformByType.put(ImageFormat.class, new StringEnumTransform<>(ImageFormat.map));
        // Registering Boolean.class makes every Boolean field handled by this matcher use 1 and 0
        // instead of true and false.
        transformByType.put(Boolean.class, new BooleanTransform());
        transformByType.put(WaypointPoiCoordinate.class, new WaypointPoiCoordinatesTransformer());
    }

    @Override
    public Transform<?> match(Class type) {
        // Returns null for any class that is not registered, which tells the framework this
        // matcher has no transform for it.
        return transformByType.getOrDefault(type, null);
    }

    /**
     * Reads by parsing the text as a decimal int and looking it up in the type's map. Non-numeric
     * text throws NumberFormatException, and an unknown number yields null. Writes the constant's
     * key.
     */
    private static final class IntegerEnumTransform<T extends IntegerWpmlEnum> implements Transform<IntegerWpmlEnum> {
        private final Map<Integer, T> valueById;

        IntegerEnumTransform(Map<Integer, T> valueById) {
            this.valueById = valueById;
        }

        @Override
        public IntegerWpmlEnum read(String value) {
            return valueById.get(Integer.parseInt(value));
        }

        @Override
        public String write(IntegerWpmlEnum value) {
            return String.valueOf(value.getKey());
        }
    }

    /**
     * Reads by exact, case-sensitive lookup of the text in the type's map, giving null for an
     * unknown value. Writes the constant's key back, so a round trip needs the map keyed by the
     * same strings that getKey returns.
     */
    private static final class StringEnumTransform<T extends StringWpmlEnum> implements Transform<StringWpmlEnum> {
        private final Map<String, T> valueById;

        StringEnumTransform(Map<String, T> valueById) {
            this.valueById = valueById;
        }

        @Override
        public StringWpmlEnum read(String value) {
            return valueById.get(value);
        }

        @Override
        public String write(StringWpmlEnum value) {
            return String.valueOf(value.getKey());
        }
    }

    private static final class BooleanTransform implements Transform<Boolean> {
        @Override
        public Boolean read(String value) {
            // Null and empty text both read as null, so an absent or blank element leaves the
            // field unset. Any other text besides 1 or 0, such as "true", throws
            // IllegalArgumentException.
            if (value == null) return null;
            return switch (value) {
                case "1" -> true;
                case "0" -> false;
                case "" -> null;
                default -> throw new IllegalArgumentException();
            };
        }

        @Override
        public String write(Boolean value) {
            // Null is written as null rather than 0, which keeps unset distinct from false.
            if (value == null) return null;
            return value ? "1" : "0";
        }
    }
}
