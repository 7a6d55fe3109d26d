package app.call.monitor;

import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telecom.TelecomManager;

import java.util.Locale;

/**
 * Ends a ringing call for the call monitor, and gives the storage figures of the data partition.
 */
public class CallHandler {

    public static final Storage storage = new Storage();

    /**
     * Ends the ringing call through TelecomManager (API 28+); does nothing below that.
     */
    public void onCallStarted(Service service) {
        if (Build.VERSION.SDK_INT >= 28) {
            TelecomManager telecomManager = (TelecomManager) service.getSystemService(Context.TELECOM_SERVICE);
            if (telecomManager != null) {
                telecomManager.endCall();
            }
        }
    }

    /**
     * Used and total size of the data partition as display text, e.g. "12.3 GB", read on each call.
     */
    public static class Storage {

        public String getUsed() {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            return format(statFs.getTotalBytes() - statFs.getAvailableBytes());
        }

        public String getTotal() {
            return format(new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes());
        }

        private static String format(long bytes) {
            return String.format(Locale.US, "%.1f GB", bytes / (1024.0 * 1024 * 1024));
        }
    }
}
