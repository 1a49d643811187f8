/*
 * Extends AppInfo with per-process details for a running app. The pid and service lists start
 * empty and memory starts at -1. runningServices is final, so callers add to that list rather than
 * replace it, and hasRunningServices reports whether it has any entries. toString prints the
 * fields under its own labels.
 */
package unnamed;

import android.content.ComponentName;

import java.util.ArrayList;
import java.util.List;

public class RunningAppModel extends AppInfo{

    public ArrayList<Integer> pids;
    public String processName;
    public long memory;
    public boolean isForeground;
    public boolean isLaunchableApp;
    public boolean isIgnore;
    public final List<ComponentName> runningServices;

    public RunningAppModel() {
        this.pids = new ArrayList<>();
        this.memory = -1;
        this.runningServices = new ArrayList<>();
    }

    public boolean hasRunningServices(){
        return runningServices.size() > 0;
    }

    @Override
    public String toString() {
        return "RunningAppModle [mPids=" + pids + ", mProcessName=" + processName + ", mMemory=" + memory
                + ", mIsForeground=" + isForeground + ", mIsLaunchableApp=" + isLaunchableApp + ", mIsIgnore="
                + isIgnore + ", hasRunningServices="+hasRunningServices()+"]";
    }
}
