package memory;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

/**
 * Reads memory amount used by process with specified pid.
 */
public class ProcessMemoryReader {

    /**
     * Created once by getInstance and then reused; later calls get this same object.
     */
    public static ProcessMemoryReader instance;
    public ActivityManager activityManager;

    public ProcessMemoryReader(Context context) {
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * The first caller's context supplies the ActivityManager, and contexts passed in later calls
     * are ignored.
     */
    public static ProcessMemoryReader getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        instance = new ProcessMemoryReader(context);
        return instance;
    }

    /**
     * Returns amount of used memory by process with specified pid.
     * @param pid - unique process identifier.
     * @return amount of used bytes by process with this pid.
     */
    public long getPssBytes(int pid) {
        Debug.MemoryInfo[] memInfo = activityManager.getProcessMemoryInfo(new int[] { pid });
        int totalPssInKb = 0;
        for (Debug.MemoryInfo info : memInfo) {
            // The three PSS parts come in kB, for example 1000 + 400 + 100 = 1500 kB, which the
            // next line turns into 1536000.
            totalPssInKb += info.dalvikPss + info.nativePss + info.otherPss;
        }
        return totalPssInKb * 1024L;
    }
}
