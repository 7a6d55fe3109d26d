package memory;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Provides information about system device memory.
 */
public class SystemMemory {

    /**
     * Gets available memory of device.
     * @return available memory in bytes
     */
    public static long getAvailableMemory(Context context) {
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager)context.
                getSystemService(Context.ACTIVITY_SERVICE);
        // The availMem field is only filled in by this call.
        am.getMemoryInfo(memInfo);
        return memInfo.availMem;
    }

    /**
     * Reads total memory from the first line of /proc/meminfo (given in kB).
     * @return total memory in bytes, or -1 on read error
     */
    public static long getTotalMemory() {
        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader reader = new BufferedReader(fileReader, 8192);
            String[] parts = reader.readLine().split("\\s+");
            // The first line reads like "MemTotal: 3891784 kB", so parts[1] is the kB count. For
            // example, 3891784 * 1024 = 3985186816 bytes.
            long totalBytes = Long.valueOf(parts[1]) * 1024L;
            reader.close();
            return totalBytes;
        } catch (IOException ex) {
            // Callers have to treat -1 as an unknown total.
            return -1L;
        }
    }
}
