// Stand-in for FPVTipLogic of the aircraft maker's Mobile SDK 4: once started, posts the aircraft's
// status tip (offline, critically low or low battery, in flight, ready to fly) to LogicEventBus
// whenever it changes.
package dji.internal.logics;

import dji.common.bus.LogicEventBus;
import dji.keysdk.DJIKey;
import dji.keysdk.FlightControllerKey;
import dji.keysdk.ProductKey;
import dji.keysdk.callback.KeyListener;
import dji.stub.SimulatedAircraft;

public class FPVTipLogic {
    private static final FPVTipLogic INSTANCE = new FPVTipLogic();
    private static final DJIKey[] WATCHED = {
            ProductKey.create(ProductKey.CONNECTION),
            FlightControllerKey.create(FlightControllerKey.IS_FLYING),
            FlightControllerKey.create(FlightControllerKey.IS_LOWER_THAN_BATTERY_WARNING_THRESHOLD),
            FlightControllerKey.create(FlightControllerKey.IS_LOWER_THAN_SERIOUS_BATTERY_WARNING_THRESHOLD),
    };

    private final KeyListener listener = (oldValue, newValue) -> postTip();
    private boolean initialized;
    private boolean started;

    private FPVTipLogic() {
    }

    public static FPVTipLogic getInstance() {
        return INSTANCE;
    }

    /** Starts watching the aircraft; tips are posted once the logic is started. */
    public void init() {
        synchronized (this) {
            if (initialized) return;
            initialized = true;
        }
        for (DJIKey key : WATCHED) {
            SimulatedAircraft.get().addListener(key, listener);
        }
    }

    void start() {
        synchronized (this) {
            started = true;
        }
        postTip();
    }

    private void postTip() {
        synchronized (this) {
            if (!started) return;
        }
        // This stub reads the aircraft's state from SimulatedAircraft, while the SDK reads it from
        // the connected aircraft.
        SimulatedAircraft aircraft = SimulatedAircraft.get();
        Message message;
        if (!aircraft.isConnected()) {
            message = new Message(Message.Type.OFFLINE, "Disconnected", "The aircraft is not connected.");
        } else if (isTrue(aircraft, WATCHED[3])) {
            message = new Message(Message.Type.ERROR, "Critically low battery", "Land now.");
        } else if (isTrue(aircraft, WATCHED[2])) {
            message = new Message(Message.Type.WARNING, "Low battery", "Return home soon.");
        } else if (isTrue(aircraft, WATCHED[1])) {
            message = new Message(Message.Type.GOOD, "In flight", "");
        } else {
            message = new Message(Message.Type.GOOD, "Ready to fly", "");
        }
        LogicEventBus.getInstance().post(new FPVTipEvent(message));
    }

    private static boolean isTrue(SimulatedAircraft aircraft, DJIKey key) {
        return Boolean.TRUE.equals(aircraft.getValue(key));
    }

    public static final class FPVTipEvent {
        private final Message message;

        public FPVTipEvent(Message message) {
            this.message = message;
        }

        public Message getMessage() {
            return message;
        }
    }
}
