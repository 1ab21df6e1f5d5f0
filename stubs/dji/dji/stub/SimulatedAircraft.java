// Stand-in for the aircraft and its remote controller behind the aircraft maker's Mobile SDK 4 (a
// device the SDK reaches over the controller's link): a small simulated aircraft of model MATRICE_300_RTK. It holds
// every key value that KeyManager answers, runs the action keys (take-off, landing, return home,
// simulator), flies the routes that mission operators hand it (stopping at the flight radius limit
// when that is on), and carries the onboard-SDK port.
// A run or a test sets any key value through setValue (a position, a battery level, ...).
package dji.stub;

import dji.common.error.DJIError;
import dji.common.flightcontroller.ConnectionFailSafeBehavior;
import dji.common.flightcontroller.FlightMode;
import dji.common.flightcontroller.GPSSignalLevel;
import dji.common.flightcontroller.LocationCoordinate3D;
import dji.common.flightcontroller.VisionSystemWarning;
import dji.common.flightcontroller.simulator.InitializationData;
import dji.common.gimbal.Attitude;
import dji.common.model.LocationCoordinate2D;
import dji.keysdk.AirLinkKey;
import dji.keysdk.BatteryKey;
import dji.keysdk.CameraKey;
import dji.keysdk.DJIKey;
import dji.keysdk.FlightControllerKey;
import dji.keysdk.GimbalKey;
import dji.keysdk.ProductKey;
import dji.keysdk.RemoteControllerKey;
import dji.keysdk.callback.KeyListener;
import dji.midware.data.model.P3.DataOsdGetPushCommon;
import dji.sdk.base.DJIDiagnostics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Keeps every key value in one map guarded by a single lock. Each change goes through run, which
 * applies the change under the lock and then makes the listener calls that put queued, after the
 * lock is released. put queues calls only when a value really changes, and keepConsistent
 * rederives the combined location and home keys and the battery-warning keys after any of their
 * parts change. The first connect starts a daemon ticker that advances the flight phase every 100
 * ms, through climb, descent, the flight home or the route, and queues the RouteListener calls.
 * The initial values produce no notifications.
 */
public final class SimulatedAircraft {
    public static final String AIRCRAFT_SERIAL_NUMBER = "SIM-AIRCRAFT-0001";
    public static final String REMOTE_CONTROLLER_SERIAL_NUMBER = "SIM-RC-0001";

    /** Height the aircraft climbs to on take-off, in metres. */
    public static final float TAKE_OFF_HEIGHT = 1.2f;
    /** Climb and descent rate, in metres per second. */
    public static final float VERTICAL_SPEED = 3f;
    /** Horizontal speed of the return home, in metres per second. */
    public static final float GO_HOME_SPEED = 10f;

    /** The location the aircraft stands at until a run moves it ("lat,lon" in property dji.stub.location). */
    private static final double[] DEFAULT_LOCATION = parseLocation(System.getProperty("dji.stub.location", "47.3977,8.5456"));

    private static final long TICK_MILLIS = 100;
    private static final double METERS_PER_DEGREE = 111_320.0;
    private static final int BATTERY_COUNT = 2;
    /** A full charge lasts 40 minutes with the motors on. */
    private static final double SECONDS_PER_PERCENT = 24.0;
    /** Bytes the onboard-SDK port takes at once. */
    private static final int ONBOARD_PACKET_MAX = 100;

    private static final SimulatedAircraft INSTANCE = new SimulatedAircraft();

    public static SimulatedAircraft get() {
        return INSTANCE;
    }

    private enum Phase { ON_GROUND, TAKING_OFF, HOVERING, LANDING, GOING_HOME, ROUTE }

    /** A writable key: the type its value must have and, for numbers, the accepted range. */
    private static final class Setting {
        final Class<?> type;
        final int min;
        final int max;

        Setting(Class<?> type, int min, int max) {
            this.type = type;
            this.min = min;
            this.max = max;
        }

        boolean accepts(Object value) {
            if (!type.isInstance(value)) return false;
            return !(value instanceof Integer) || ((Integer) value >= min && (Integer) value <= max);
        }
    }

    private final Object lock = new Object();
    private final Map<DJIKey, Object> values = new HashMap<>();
    private final Map<DJIKey, List<KeyListener>> listeners = new HashMap<>();
    /** Listener calls and callbacks gathered under the lock and run after it is released. */
    private final List<Runnable> pending = new ArrayList<>();
    private final Map<DJIKey, Setting> settings = new HashMap<>();
    private final Map<DJIKey, Function<Object[], DJIError>> actions = new HashMap<>();

    private boolean connected;
    private Phase phase = Phase.ON_GROUND;
    private double flyingSeconds;
    private double drainedPercent;
    private ScheduledExecutorService ticker;

    private List<double[]> route;
    private float routeSpeed;
    private int routeIndex;
    private RouteListener routeListener;

    private OnboardDevice onboardDevice;
    private OnboardDevice mobileReceiver;

    private List<DJIDiagnostics> diagnostics = new ArrayList<>();
    private DJIDiagnostics.DiagnosticsInformationCallback diagnosticsCallback;
    private int[] obstacleDistances = clearSurroundings();
    private Consumer<int[]> obstacleListener;

    private SimulatedAircraft() {
        setInitialValues();
        setting(FlightControllerKey.GO_HOME_HEIGHT_IN_METERS, Integer.class, 20, 500);
        setting(FlightControllerKey.MAX_FLIGHT_HEIGHT, Integer.class, 20, 500);
        setting(FlightControllerKey.MAX_FLIGHT_RADIUS, Integer.class, 15, 8000);
        setting(FlightControllerKey.LOW_BATTERY_WARNING_THRESHOLD, Integer.class, 15, 50);
        setting(FlightControllerKey.SERIOUS_LOW_BATTERY_WARNING_THRESHOLD, Integer.class, 10, 45);
        setting(FlightControllerKey.MAX_FLIGHT_RADIUS_ENABLED, Boolean.class, 0, 0);
        setting(FlightControllerKey.SMART_RETURN_TO_HOME_ENABLED, Boolean.class, 0, 0);
        setting(FlightControllerKey.VIRTUAL_STICK_CONTROL_MODE_ENABLED, Boolean.class, 0, 0);
        setting(FlightControllerKey.CONNECTION_FAIL_SAFE_BEHAVIOR, ConnectionFailSafeBehavior.class, 0, 0);

        actions.put(fc(FlightControllerKey.TAKE_OFF), args -> takeOff());
        actions.put(fc(FlightControllerKey.START_LANDING), args -> startLanding());
        actions.put(fc(FlightControllerKey.CANCEL_LANDING), args -> cancel(Phase.LANDING));
        actions.put(fc(FlightControllerKey.START_GO_HOME), args -> startGoHome());
        actions.put(fc(FlightControllerKey.CANCEL_GO_HOME), args -> cancel(Phase.GOING_HOME));
        actions.put(fc(FlightControllerKey.START_SIMULATOR), this::startSimulator);
        actions.put(fc(FlightControllerKey.STOP_SIMULATOR), args -> stopSimulator());
    }

    // ---- keys -------------------------------------------------------------------------------

    public Object getValue(DJIKey key) {
        synchronized (lock) {
            return values.get(key);
        }
    }

    /**
     * Sets a key's value as the aircraft would report it and tells the key's listeners. The
     * position and home keys keep their combined keys in step (AIRCRAFT_LOCATION, HOME_LOCATION),
     * and the battery warnings follow the battery levels.
     */
    public void setValue(DJIKey key, Object value) {
        run(() -> {
            put(key, value);
            keepConsistent(key);
            return null;
        });
    }

    /** Sets a key the way the app may (KeyManager#setValue): only writable keys, in their range. */
    public DJIError trySetValue(DJIKey key, Object value) {
        Setting setting = settings.get(key);
        if (setting == null) return DJIError.COMMON_UNSUPPORTED;
        if (!setting.accepts(value)) return DJIError.COMMON_PARAM_ILLEGAL;
        return run(() -> {
            if (!connected) return DJIError.COMMON_DISCONNECTED;
            put(key, value);
            keepConsistent(key);
            return null;
        });
    }

    /** Runs an action key (KeyManager#performAction); null means done. */
    public DJIError performAction(DJIKey key, Object[] args) {
        Function<Object[], DJIError> action = actions.get(key);
        if (action == null) return DJIError.COMMON_UNSUPPORTED;
        return run(() -> connected ? action.apply(args) : DJIError.COMMON_DISCONNECTED);
    }

    public void addListener(DJIKey key, KeyListener listener) {
        synchronized (lock) {
            listeners.computeIfAbsent(key, k -> new ArrayList<>()).add(listener);
        }
    }

    public void removeListener(KeyListener listener) {
        synchronized (lock) {
            for (List<KeyListener> list : listeners.values()) {
                list.remove(listener);
            }
        }
    }

    // ---- connection -------------------------------------------------------------------------

    public boolean isConnected() {
        synchronized (lock) {
            return connected;
        }
    }

    /** Connects the aircraft to the remote controller; the simulation runs from then on. */
    public void connect() {
        run(() -> {
            connected = true;
            put(ProductKey.create(ProductKey.CONNECTION), true);
            if (ticker == null) {
                ticker = Executors.newSingleThreadScheduledExecutor(r -> {
                    Thread thread = new Thread(r, "simulated-aircraft");
                    thread.setDaemon(true);
                    return thread;
                });
                ticker.scheduleAtFixedRate(() -> tick(TICK_MILLIS / 1000.0), TICK_MILLIS, TICK_MILLIS, TimeUnit.MILLISECONDS);
            }
            return null;
        });
    }

    /** Breaks the link to the aircraft; it keeps its state and is back on the next connect. */
    public void disconnect() {
        run(() -> {
            connected = false;
            put(ProductKey.create(ProductKey.CONNECTION), false);
            return null;
        });
    }

    // ---- onboard-SDK port -------------------------------------------------------------------

    /** Attaches the device that gets what the app sends to the onboard-SDK port (null detaches). */
    public void attachOnboardDevice(OnboardDevice device) {
        synchronized (lock) {
            onboardDevice = device;
        }
    }

    /** Hands bytes from the app to the attached onboard device. */
    public DJIError sendToOnboardDevice(byte[] data) {
        OnboardDevice device;
        synchronized (lock) {
            if (!connected) return DJIError.COMMON_DISCONNECTED;
            device = onboardDevice;
        }
        if (device == null) return DJIError.COMMON_EXECUTION_FAILED;
        if (data == null || data.length > ONBOARD_PACKET_MAX) return DJIError.COMMON_PARAM_ILLEGAL;
        device.onReceive(data.clone());
        return null;
    }

    /** Sets where the app takes the onboard device's bytes (the flight controller's data callback). */
    public void setMobileReceiver(OnboardDevice receiver) {
        synchronized (lock) {
            mobileReceiver = receiver;
        }
    }

    /** Sends bytes from the onboard device to the app; they are dropped while nothing takes them. */
    public void sendFromOnboardDevice(byte[] data) {
        OnboardDevice receiver;
        synchronized (lock) {
            receiver = connected ? mobileReceiver : null;
        }
        if (receiver != null) receiver.onReceive(data.clone());
    }

    // ---- diagnostics and obstacles ----------------------------------------------------------

    /** Registers for the diagnostics and reports the current ones to it. */
    public void setDiagnosticsCallback(DJIDiagnostics.DiagnosticsInformationCallback callback) {
        List<DJIDiagnostics> current;
        synchronized (lock) {
            diagnosticsCallback = callback;
            current = diagnostics;
        }
        if (callback != null) callback.onUpdate(current);
    }

    /** Reports the aircraft's diagnostics (an empty list when all is well). */
    public void reportDiagnostics(List<DJIDiagnostics> list) {
        DJIDiagnostics.DiagnosticsInformationCallback callback;
        synchronized (lock) {
            diagnostics = new ArrayList<>(list);
            callback = diagnosticsCallback;
        }
        if (callback != null) callback.onUpdate(new ArrayList<>(list));
    }

    /** The distance to the nearest obstacle in each horizontal sector, in millimetres. */
    public int[] getObstacleDistances() {
        synchronized (lock) {
            return obstacleDistances.clone();
        }
    }

    /** Sets what the vision sensors see around the aircraft and tells the perception listener. */
    public void setObstacleDistances(int[] distances) {
        Consumer<int[]> listener;
        synchronized (lock) {
            obstacleDistances = distances.clone();
            listener = obstacleListener;
        }
        if (listener != null) listener.accept(distances.clone());
    }

    public void setObstacleListener(Consumer<int[]> listener) {
        synchronized (lock) {
            obstacleListener = listener;
        }
    }

    /** Nothing within sensing range in any of the 72 five-degree sectors. */
    private static int[] clearSurroundings() {
        int[] distances = new int[72];
        java.util.Arrays.fill(distances, 60_000);
        return distances;
    }

    // ---- routes -----------------------------------------------------------------------------

    /**
     * Flies through the points (latitude and longitude in degrees, altitude above the take-off
     * point in metres) at the given speed, taking off first when on the ground.
     */
    public DJIError followRoute(List<double[]> points, float speed, RouteListener listener) {
        return run(() -> {
            if (!connected) return DJIError.COMMON_DISCONNECTED;
            if (points.isEmpty()) return DJIError.COMMON_PARAM_ILLEGAL;
            route = new ArrayList<>(points);
            routeSpeed = speed > 0 ? speed : GO_HOME_SPEED;
            routeIndex = 0;
            routeListener = listener;
            if (!isFlying()) liftOff();
            phase = Phase.ROUTE;
            put(fc(FlightControllerKey.FLIGHT_MODE), FlightMode.GPS_WAYPOINT);
            return null;
        });
    }

    /** Holds position on the route; resumeRoute flies on from there. */
    public void pauseRoute() {
        run(() -> {
            if (phase == Phase.ROUTE) hover();
            return null;
        });
    }

    public void resumeRoute() {
        run(() -> {
            if (route != null && phase == Phase.HOVERING) {
                phase = Phase.ROUTE;
                put(fc(FlightControllerKey.FLIGHT_MODE), FlightMode.GPS_WAYPOINT);
            }
            return null;
        });
    }

    /** Leaves the route; the aircraft hovers where it is. */
    public void stopRoute() {
        run(() -> {
            if (phase == Phase.ROUTE) hover();
            route = null;
            routeListener = null;
            return null;
        });
    }

    // ---- actions (called under the lock) ----------------------------------------------------

    private DJIError takeOff() {
        if (isFlying()) return DJIError.COMMON_EXECUTION_FAILED;
        liftOff();
        phase = Phase.TAKING_OFF;
        put(fc(FlightControllerKey.FLIGHT_MODE), FlightMode.AUTO_TAKEOFF);
        return null;
    }

    /** Starts the motors and leaves the ground; the home point is where the aircraft stands. */
    private void liftOff() {
        flyingSeconds = 0;
        put(fc(FlightControllerKey.FLY_TIME_IN_SECONDS), 0);
        put(fc(FlightControllerKey.HOME_LOCATION_LATITUDE), latitude());
        put(fc(FlightControllerKey.HOME_LOCATION_LONGITUDE), longitude());
        keepConsistent(fc(FlightControllerKey.HOME_LOCATION_LATITUDE));
        put(fc(FlightControllerKey.ARE_MOTOR_ON), true);
        put(fc(FlightControllerKey.IS_FLYING), true);
        for (int i = 0; i < BATTERY_COUNT; i++) {
            put(BatteryKey.create(BatteryKey.CURRENT, i), -15000);
        }
    }

    private DJIError startLanding() {
        if (!isFlying()) return DJIError.COMMON_EXECUTION_FAILED;
        phase = Phase.LANDING;
        put(fc(FlightControllerKey.FLIGHT_MODE), FlightMode.AUTO_LANDING);
        put(fc(FlightControllerKey.IS_LANDING), true);
        return null;
    }

    private DJIError startGoHome() {
        if (!isFlying()) return DJIError.COMMON_EXECUTION_FAILED;
        phase = Phase.GOING_HOME;
        put(fc(FlightControllerKey.FLIGHT_MODE), FlightMode.GO_HOME);
        return null;
    }

    private DJIError cancel(Phase running) {
        if (phase != running) return DJIError.COMMON_EXECUTION_FAILED;
        hover();
        return null;
    }

    private DJIError startSimulator(Object[] args) {
        if (args == null || args.length != 1 || !(args[0] instanceof InitializationData)) {
            return DJIError.COMMON_PARAM_ILLEGAL;
        }
        if (isFlying()) return DJIError.COMMON_EXECUTION_FAILED;
        InitializationData data = (InitializationData) args[0];
        put(fc(FlightControllerKey.IS_SIMULATOR_ACTIVE), true);
        put(fc(FlightControllerKey.SATELLITE_COUNT), data.getSatelliteCount());
        LocationCoordinate2D location = data.getLocation();
        setPosition(location.getLatitude(), location.getLongitude(), 0f);
        put(fc(FlightControllerKey.HOME_LOCATION_LATITUDE), location.getLatitude());
        put(fc(FlightControllerKey.HOME_LOCATION_LONGITUDE), location.getLongitude());
        keepConsistent(fc(FlightControllerKey.HOME_LOCATION_LATITUDE));
        return null;
    }

    private DJIError stopSimulator() {
        put(fc(FlightControllerKey.IS_SIMULATOR_ACTIVE), false);
        return null;
    }

    private void hover() {
        phase = Phase.HOVERING;
        put(fc(FlightControllerKey.FLIGHT_MODE), FlightMode.GPS_ATTI);
        put(fc(FlightControllerKey.IS_LANDING), false);
        setVelocity(0, 0, 0);
    }

    private void touchDown() {
        phase = Phase.ON_GROUND;
        route = null;
        routeListener = null;
        setVelocity(0, 0, 0);
        put(fc(FlightControllerKey.IS_LANDING), false);
        put(fc(FlightControllerKey.IS_FLYING), false);
        put(fc(FlightControllerKey.ARE_MOTOR_ON), false);
        put(fc(FlightControllerKey.FLIGHT_MODE), FlightMode.GPS_ATTI);
        for (int i = 0; i < BATTERY_COUNT; i++) {
            put(BatteryKey.create(BatteryKey.CURRENT, i), 0);
        }
    }

    // ---- simulation step --------------------------------------------------------------------

    private void tick(double seconds) {
        run(() -> {
            if (!connected) return null;
            if (isFlying()) {
                flyingSeconds += seconds;
                put(fc(FlightControllerKey.FLY_TIME_IN_SECONDS), (int) flyingSeconds);
                drain(seconds);
            }
            float altitude = altitude();
            switch (phase) {
                case TAKING_OFF:
                    if (climbTo(TAKE_OFF_HEIGHT, seconds)) hover();
                    break;
                case LANDING:
                    if (climbTo(0f, seconds)) touchDown();
                    break;
                case GOING_HOME: {
                    double homeLat = number(fc(FlightControllerKey.HOME_LOCATION_LATITUDE));
                    double homeLon = number(fc(FlightControllerKey.HOME_LOCATION_LONGITUDE));
                    float height = (float) number(fc(FlightControllerKey.GO_HOME_HEIGHT_IN_METERS));
                    boolean atHome = distance(homeLat, homeLon) < 0.5;
                    if (!atHome && altitude < height) {
                        climbTo(height, seconds);
                    } else if (moveTo(homeLat, homeLon, altitude, GO_HOME_SPEED, seconds)) {
                        phase = Phase.LANDING;
                        put(fc(FlightControllerKey.FLIGHT_MODE), FlightMode.AUTO_LANDING);
                        put(fc(FlightControllerKey.IS_LANDING), true);
                    }
                    break;
                }
                case ROUTE: {
                    double[] target = route.get(routeIndex);
                    if (moveTo(target[0], target[1], (float) target[2], routeSpeed, seconds)) {
                        RouteListener listener = routeListener;
                        int reached = routeIndex;
                        if (++routeIndex < route.size()) {
                            if (listener != null) pending.add(() -> listener.onWaypointReached(reached));
                        } else {
                            route = null;
                            routeListener = null;
                            hover();
                            if (listener != null) pending.add(listener::onFinished);
                        }
                    } else if (isBeyondFlightRadius()) {
                        // The aircraft stops at its limit; the route stays for a resume.
                        hover();
                        RouteListener listener = routeListener;
                        if (listener != null) pending.add(listener::onRadiusLimitReached);
                    }
                    break;
                }
                default:
                    break;
            }
            return null;
        });
    }

    /** Moves vertically toward the height; true once there. */
    private boolean climbTo(float height, double seconds) {
        float altitude = altitude();
        float step = (float) (VERTICAL_SPEED * seconds);
        float next = Math.abs(height - altitude) <= step ? height : altitude + Math.signum(height - altitude) * step;
        setVelocity(0, 0, next == height ? 0 : -Math.signum(height - altitude) * VERTICAL_SPEED);
        setPosition(latitude(), longitude(), next);
        return next == height;
    }

    /** Moves in a straight line toward the point; true once there. */
    private boolean moveTo(double lat, double lon, float height, float speed, double seconds) {
        double north = (lat - latitude()) * METERS_PER_DEGREE;
        double east = (lon - longitude()) * METERS_PER_DEGREE * Math.cos(Math.toRadians(latitude()));
        double up = height - altitude();
        double length = Math.sqrt(north * north + east * east + up * up);
        double step = speed * seconds;
        if (length <= step) {
            setPosition(lat, lon, height);
            setVelocity(0, 0, 0);
            return true;
        }
        double f = step / length;
        setPosition(latitude() + north * f / METERS_PER_DEGREE,
                longitude() + east * f / (METERS_PER_DEGREE * Math.cos(Math.toRadians(latitude()))),
                (float) (altitude() + up * f));
        setVelocity((float) (north / length * speed), (float) (east / length * speed), (float) (-up / length * speed));
        if (north != 0 || east != 0) {
            put(fc(FlightControllerKey.ATTITUDE_YAW), Math.toDegrees(Math.atan2(east, north)));
        }
        return false;
    }

    /** Uses up charge while flying, in whole percent on both batteries. */
    private void drain(double seconds) {
        drainedPercent += seconds / SECONDS_PER_PERCENT;
        if (drainedPercent < 1) return;
        int used = (int) drainedPercent;
        drainedPercent -= used;
        for (int i = 0; i < BATTERY_COUNT; i++) {
            BatteryKey key = BatteryKey.create(BatteryKey.CHARGE_REMAINING_IN_PERCENT, i);
            put(key, Math.max(0, (int) number(key) - used));
        }
        keepConsistent(BatteryKey.create(BatteryKey.CHARGE_REMAINING_IN_PERCENT, 0));
    }

    // ---- values (called under the lock) -----------------------------------------------------

    private void setPosition(double lat, double lon, float altitude) {
        put(fc(FlightControllerKey.AIRCRAFT_LOCATION_LATITUDE), lat);
        put(fc(FlightControllerKey.AIRCRAFT_LOCATION_LONGITUDE), lon);
        put(fc(FlightControllerKey.ALTITUDE), altitude);
        put(fc(FlightControllerKey.AIRCRAFT_LOCATION), new LocationCoordinate3D(lat, lon, altitude));
    }

    private void setVelocity(float north, float east, float down) {
        put(fc(FlightControllerKey.VELOCITY_X), north);
        put(fc(FlightControllerKey.VELOCITY_Y), east);
        put(fc(FlightControllerKey.VELOCITY_Z), down);
    }

    /** Brings the keys that derive from the changed key in line with it. */
    private void keepConsistent(DJIKey changed) {
        if (changed.equals(fc(FlightControllerKey.AIRCRAFT_LOCATION))) {
            LocationCoordinate3D location = (LocationCoordinate3D) values.get(changed);
            setPosition(location.getLatitude(), location.getLongitude(), location.getAltitude());
        } else if (changed.equals(fc(FlightControllerKey.AIRCRAFT_LOCATION_LATITUDE))
                || changed.equals(fc(FlightControllerKey.AIRCRAFT_LOCATION_LONGITUDE))
                || changed.equals(fc(FlightControllerKey.ALTITUDE))) {
            setPosition(latitude(), longitude(), altitude());
        } else if (changed.equals(fc(FlightControllerKey.HOME_LOCATION_LATITUDE))
                || changed.equals(fc(FlightControllerKey.HOME_LOCATION_LONGITUDE))) {
            put(fc(FlightControllerKey.HOME_LOCATION), new LocationCoordinate2D(
                    number(fc(FlightControllerKey.HOME_LOCATION_LATITUDE)),
                    number(fc(FlightControllerKey.HOME_LOCATION_LONGITUDE))));
        } else if (changed.equals(fc(FlightControllerKey.LOW_BATTERY_WARNING_THRESHOLD))
                || changed.equals(fc(FlightControllerKey.SERIOUS_LOW_BATTERY_WARNING_THRESHOLD))
                || changed.equals(BatteryKey.create(BatteryKey.CHARGE_REMAINING_IN_PERCENT, 0))
                || changed.equals(BatteryKey.create(BatteryKey.CHARGE_REMAINING_IN_PERCENT, 1))) {
            int lowest = Integer.MAX_VALUE;
            for (int i = 0; i < BATTERY_COUNT; i++) {
                lowest = Math.min(lowest, (int) number(BatteryKey.create(BatteryKey.CHARGE_REMAINING_IN_PERCENT, i)));
            }
            put(fc(FlightControllerKey.IS_LOWER_THAN_BATTERY_WARNING_THRESHOLD),
                    lowest <= number(fc(FlightControllerKey.LOW_BATTERY_WARNING_THRESHOLD)));
            put(fc(FlightControllerKey.IS_LOWER_THAN_SERIOUS_BATTERY_WARNING_THRESHOLD),
                    lowest <= number(fc(FlightControllerKey.SERIOUS_LOW_BATTERY_WARNING_THRESHOLD)));
            put(fc(FlightControllerKey.REMAINING_FLIGHT_TIME), (int) (lowest * SECONDS_PER_PERCENT));
        }
    }

    /** Stores a value and queues the listeners' calls when it changed. */
    private void put(DJIKey key, Object value) {
        Object old = values.put(key, value);
        if (Objects.equals(old, value)) return;
        List<KeyListener> list = listeners.get(key);
        if (list == null) return;
        for (KeyListener listener : new ArrayList<>(list)) {
            pending.add(() -> listener.onValueChange(old, value));
        }
    }

    private boolean isFlying() {
        return Boolean.TRUE.equals(values.get(fc(FlightControllerKey.IS_FLYING)));
    }

    private double latitude() {
        return number(fc(FlightControllerKey.AIRCRAFT_LOCATION_LATITUDE));
    }

    private double longitude() {
        return number(fc(FlightControllerKey.AIRCRAFT_LOCATION_LONGITUDE));
    }

    private float altitude() {
        return (float) number(fc(FlightControllerKey.ALTITUDE));
    }

    private double distance(double lat, double lon) {
        double north = (lat - latitude()) * METERS_PER_DEGREE;
        double east = (lon - longitude()) * METERS_PER_DEGREE * Math.cos(Math.toRadians(latitude()));
        return Math.sqrt(north * north + east * east);
    }

    /** Whether the flight radius limit is on and the aircraft is at or past it from home. */
    private boolean isBeyondFlightRadius() {
        return Boolean.TRUE.equals(values.get(fc(FlightControllerKey.MAX_FLIGHT_RADIUS_ENABLED)))
                && distance(number(fc(FlightControllerKey.HOME_LOCATION_LATITUDE)),
                        number(fc(FlightControllerKey.HOME_LOCATION_LONGITUDE)))
                >= number(fc(FlightControllerKey.MAX_FLIGHT_RADIUS));
    }

    private double number(DJIKey key) {
        Object value = values.get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    /** Runs a change under the lock, then the listener calls it queued, outside the lock. */
    private <T> T run(java.util.function.Supplier<T> change) {
        List<Runnable> calls;
        T result;
        synchronized (lock) {
            result = change.get();
            calls = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable call : calls) {
            call.run();
        }
        return result;
    }

    private void setting(String param, Class<?> type, int min, int max) {
        settings.put(fc(param), new Setting(type, min, max));
    }

    private static FlightControllerKey fc(String param) {
        return FlightControllerKey.create(param);
    }

    private static double[] parseLocation(String text) {
        String[] parts = text.split(",");
        return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    /** The aircraft standing on the ground with full batteries, motors off. */
    private void setInitialValues() {
        values.put(ProductKey.create(ProductKey.CONNECTION), false);
        values.put(ProductKey.create(ProductKey.HAS_REMOTE_CONTROLLER), true);
        values.put(RemoteControllerKey.create(RemoteControllerKey.SERIAL_NUMBER), REMOTE_CONTROLLER_SERIAL_NUMBER);

        values.put(fc(FlightControllerKey.SERIAL_NUMBER), AIRCRAFT_SERIAL_NUMBER);
        values.put(fc(FlightControllerKey.ARE_MOTOR_ON), false);
        values.put(fc(FlightControllerKey.IS_FLYING), false);
        values.put(fc(FlightControllerKey.IS_LANDING), false);
        values.put(fc(FlightControllerKey.FLY_TIME_IN_SECONDS), 0);
        values.put(fc(FlightControllerKey.FLIGHT_MODE), FlightMode.GPS_ATTI);
        setPosition(DEFAULT_LOCATION[0], DEFAULT_LOCATION[1], 0f);
        values.put(fc(FlightControllerKey.HOME_LOCATION_LATITUDE), DEFAULT_LOCATION[0]);
        values.put(fc(FlightControllerKey.HOME_LOCATION_LONGITUDE), DEFAULT_LOCATION[1]);
        keepConsistent(fc(FlightControllerKey.HOME_LOCATION_LATITUDE));
        values.put(fc(FlightControllerKey.IS_HOME_LOCATION_SET), true);
        values.put(fc(FlightControllerKey.SATELLITE_COUNT), 18);
        values.put(fc(FlightControllerKey.GPS_SIGNAL_LEVEL), GPSSignalLevel.LEVEL_5);
        setVelocity(0, 0, 0);
        values.put(fc(FlightControllerKey.ATTITUDE_PITCH), 0.0);
        values.put(fc(FlightControllerKey.ATTITUDE_ROLL), 0.0);
        values.put(fc(FlightControllerKey.ATTITUDE_YAW), 0.0);
        values.put(fc(FlightControllerKey.WIND_SPEED), 0);
        values.put(fc(FlightControllerKey.GO_HOME_HEIGHT_IN_METERS), 100);
        values.put(fc(FlightControllerKey.MAX_FLIGHT_HEIGHT), 500);
        values.put(fc(FlightControllerKey.MAX_FLIGHT_RADIUS), 2000);
        values.put(fc(FlightControllerKey.MAX_FLIGHT_RADIUS_ENABLED), false);
        values.put(fc(FlightControllerKey.LOW_BATTERY_WARNING_THRESHOLD), 30);
        values.put(fc(FlightControllerKey.SERIOUS_LOW_BATTERY_WARNING_THRESHOLD), 20);
        values.put(fc(FlightControllerKey.SMART_RETURN_TO_HOME_ENABLED), true);
        values.put(fc(FlightControllerKey.CONNECTION_FAIL_SAFE_BEHAVIOR), ConnectionFailSafeBehavior.GO_HOME);
        // The flight-mode switch in the position that the app reads as positioning: ready to fly.
        values.put(fc(FlightControllerKey.RC_MODE_CHANNEL), DataOsdGetPushCommon.RcModeChannel.CHANNEL_A);
        values.put(fc(FlightControllerKey.IS_SIMULATOR_ACTIVE), false);
        values.put(fc(FlightControllerKey.BATTERY_PERCENTAGE_NEEDED_TO_GO_HOME), 10);
        values.put(fc(FlightControllerKey.CURRENT_LAND_IMMEDIATELY_BATTERY), 5);
        values.put(fc(FlightControllerKey.VIRTUAL_STICK_CONTROL_MODE_ENABLED), false);
        values.put(fc(FlightControllerKey.VISION_SYSTEM_WARNING), VisionSystemWarning.SAFE);
        values.put(FlightControllerKey.createRTKKey(FlightControllerKey.IS_RTK_CONNECTED), true);
        values.put(FlightControllerKey.createRTKKey(FlightControllerKey.RTK_ENABLED), false);

        values.put(AirLinkKey.createOcuSyncLinkKey(AirLinkKey.UPLINK_SIGNAL_QUALITY), 100);
        values.put(AirLinkKey.createOcuSyncLinkKey(AirLinkKey.DOWNLINK_SIGNAL_QUALITY), 100);

        for (int i = 0; i < BATTERY_COUNT; i++) {
            values.put(BatteryKey.create(BatteryKey.CHARGE_REMAINING_IN_PERCENT, i), 100);
            values.put(BatteryKey.create(BatteryKey.VOLTAGE, i), 52800);
            values.put(BatteryKey.create(BatteryKey.CURRENT, i), 0);
            values.put(BatteryKey.create(BatteryKey.TEMPERATURE, i), 25f);
            values.put(BatteryKey.create(BatteryKey.NUMBER_OF_DISCHARGES, i), 0);
        }
        keepConsistent(BatteryKey.create(BatteryKey.CHARGE_REMAINING_IN_PERCENT, 0));

        values.put(GimbalKey.create(GimbalKey.ATTITUDE_IN_DEGREES), new Attitude(0f, 0f, 0f));
        values.put(CameraKey.create(CameraKey.IS_SHOOTING_PHOTO), false);
        values.put(CameraKey.create(CameraKey.IS_RECORDING), false);
        pending.clear();
    }
}
