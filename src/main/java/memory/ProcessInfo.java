package memory;

import android.app.ActivityManager;

/**
 * Holds information about running process
 */
public class ProcessInfo {

    public String processName;
    public int importance;
    public int pid;

    /**
     * Importance is not taken from info, so it stays 0 until setImportance is called.
     */
    public ProcessInfo(ActivityManager.RunningAppProcessInfo info) {
        this.pid = info.pid;
        this.processName = info.processName;
    }

    public String getProcessName() {
        return processName;
    }

    /**
     * Sets process importance.
     * @param importance - importance of the process
     */
    public void setImportance(int importance) {
        this.importance = importance;
    }
}
