// Stand-in for LogicManager of the aircraft maker's Mobile SDK 4: starts the SDK's status logic,
// here the FPV tips.
package dji.internal.logics;

public class LogicManager {
    private static final LogicManager INSTANCE = new LogicManager();

    private LogicManager() {
    }

    public static LogicManager getInstance() {
        return INSTANCE;
    }

    /** Nothing needs setting up before a logic starts. */
    public void init() {
    }

    public void startFPVTipLogic() {
        FPVTipLogic.getInstance().start();
    }
}
