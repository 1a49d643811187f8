package unnamed;

import com.dravabex.security.activity.BaseActivity;

/**
 * Creates the task for an activity once and keeps it.
 */
public abstract class ActivityTaskHolder {
    private final BaseActivityTask task;

    protected ActivityTaskHolder(BaseActivity activity) {
        task = createTask(activity);
    }

    protected abstract BaseActivityTask createTask(BaseActivity activity);

    public BaseActivityTask getTask() {
        return task;
    }

    public void execute() {
        task.execute();
    }
}
