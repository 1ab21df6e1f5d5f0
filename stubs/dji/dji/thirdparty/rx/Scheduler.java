// Stand-in for Scheduler of the reactive library bundled with the aircraft maker's Mobile SDK 4:
// the thread on which an observable delivers its values.
package dji.thirdparty.rx;

public abstract class Scheduler {
    /** Runs the task on this scheduler's thread. */
    protected abstract void execute(Runnable task);
}
