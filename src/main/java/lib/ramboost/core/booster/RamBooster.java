/*
 * Runs memory cleaning from ActivityManager data. startScan and startClean each start a new
 * thread, read the running app processes through scan, and then report to their static listener.
 * startClean first asks ActivityManager to kill the background processes of each other package.
 * SystemMemory gives the available and total figures, and ActivityManager's low-memory flag
 * triggers onLowMemory before those figures are reported.
 */
package lib.ramboost.core.booster;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import listeners.MemoryListener;
import listeners.ProcessListListener;
import memory.ProcessInfo;
import memory.SystemMemory;

/**
 * Scans the running processes and cleans the background ones. Work runs on its own thread, so the
 * listeners are called off the main thread. The listeners are static: one set serves every instance.
 */
public class RamBooster {

    private static final String TAG = "RamBooster";

    /**
     * A listener set through any instance replaces it for all instances. When the listener is
     * null, a finished scan or clean reports nothing.
     */
    private static MemoryListener memoryListener;
    private static ProcessListListener processListListener;

    private final Context context;
    private final ActivityManager activityManager;
    /**
     * Only adds one log line per killed package; it does not change what is killed.
     */
    private boolean debug;

    public RamBooster(Context context) {
        this.context = context;
        this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public static MemoryListener getMemoryListener() {
        return memoryListener;
    }

    public static ProcessListListener getProcessListListener() {
        return processListListener;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setMemoryListener(MemoryListener listener) {
        memoryListener = listener;
    }

    public void setProcessListListener(ProcessListListener listener) {
        processListListener = listener;
    }

    /**
     * Lists the running processes and reports them with the memory figures to the process-list
     * listener. System processes (uid below the first application uid) are listed only when
     * includeSystem is true.
     */
    public void startScan(final boolean includeSystem) {
        new Thread(() -> {
            List<ProcessInfo> processes = scan(includeSystem);
            // The listener is read once into a local, so a listener set during the report cannot
            // split it between two listeners.
            ProcessListListener listener = processListListener;
            if (listener == null) return;
            if (isLowMemory()) listener.onLowMemory();
            listener.onProcessesUpdated(SystemMemory.getAvailableMemory(context), SystemMemory.getTotalMemory(), processes);
        }).start();
    }

    /**
     * Kills the background processes of every other package that is running, then reports the
     * memory figures to the memory listener.
     */
    public void startClean() {
        new Thread(() -> {
            // Cleaning always uses scan(false), so processes with a system uid never reach
            // killBackgroundProcesses.
            for (ProcessInfo process : scan(false)) {
                // A process name is its package, with ":name" for a package's extra processes.
                String packageName = process.getProcessName().split(":")[0];
                // This app's own processes are skipped. A package with several processes is killed
                // once per process: "com.a" and "com.a:remote" both give "com.a".
                if (packageName.equals(context.getPackageName())) continue;
                // killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission.
                activityManager.killBackgroundProcesses(packageName);
                if (debug) Log.d(TAG, "killed " + packageName);
            }
            MemoryListener listener = memoryListener;
            if (listener == null) return;
            if (isLowMemory()) listener.onLowMemory();
            listener.onMemoryUsage(SystemMemory.getAvailableMemory(context), SystemMemory.getTotalMemory());
        }).start();
    }

    private List<ProcessInfo> scan(boolean includeSystem) {
        List<ProcessInfo> processes = new ArrayList<>();
        List<ActivityManager.RunningAppProcessInfo> running = activityManager.getRunningAppProcesses();
        // A null list from ActivityManager gives an empty result instead of an exception.
        if (running == null) return processes;
        for (ActivityManager.RunningAppProcessInfo info : running) {
            // FIRST_APPLICATION_UID is 10000. A process with uid 1000 is dropped unless
            // includeSystem is true, while uid 10123 is always kept.
            if (!includeSystem && info.uid < Process.FIRST_APPLICATION_UID) continue;
            ProcessInfo process = new ProcessInfo(info);
            process.setImportance(info.importance);
            processes.add(process);
        }
        return processes;
    }

    /**
     * Reads ActivityManager's lowMemory flag fresh on each call; it is true while the system sees
     * itself as short of memory.
     */
    private boolean isLowMemory() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.lowMemory;
    }
}
