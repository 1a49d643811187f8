/*
 * Base for tasks with a running flag. start sets the flag, then calls onStart and onResume in that
 * order; stop clears it, then calls onStop.
 */
package unnamed;

/**
 * Task that has start/stop methods.
 */
public abstract class StartStopTask {

    protected volatile boolean running = false;

    public final boolean isRunning() {
        return running;
    }

    public abstract void onStop();

    public abstract void onStart();

    public abstract void onResume();

    public final void stop() {
        running = false;
        onStop();
    }

    public final void start() {
        running = true;
        onStart();
        onResume();
    }
}
