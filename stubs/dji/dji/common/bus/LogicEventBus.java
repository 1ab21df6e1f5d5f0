// Stand-in for LogicEventBus of the aircraft maker's Mobile SDK 4: the bus on which the SDK's
// status logic (such as the FPV tips) posts its events.
package dji.common.bus;

public class LogicEventBus {
    private static final EventBus<Object> INSTANCE = new EventBus<>();

    public static EventBus<Object> getInstance() {
        return INSTANCE;
    }
}
