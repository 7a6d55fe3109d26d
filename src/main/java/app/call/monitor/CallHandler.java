/*
 * Gives the call monitor its hang-up action and the storage figures. onCallStarted chooses how to
 * end the call by API level. The shared Storage instance reads the data partition's totals from
 * StatFs on every call and formats them for display.
 */
package app.call.monitor;

import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Ends a ringing call for the call monitor, and gives the storage figures of the data partition.
 */
public class CallHandler {

    /**
     * Storage holds no state, so this single shared instance always gives live figures.
     */
    public static final Storage storage = new Storage();

    /**
     * Ends the ringing call: through TelecomManager on API 28+; below that (where the call monitor runs, below M)
     * through the telephony service's endCall, which needs CALL_PHONE (ConfigActivity asks for it).
     */
    public void onCallStarted(Service service) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            TelecomManager telecomManager = (TelecomManager) service.getSystemService(Context.TELECOM_SERVICE);
            if (telecomManager != null) {
                telecomManager.endCall();
            }
        } else {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
                // Below API 28 there is no public hang-up call. The hidden getITelephony accessor
                // is reached by reflection and endCall is called on the object it returns. Any
                // failure is only printed and the call keeps ringing.
                Method getITelephony = TelephonyManager.class.getDeclaredMethod("getITelephony");
                getITelephony.setAccessible(true);
                Object telephony = getITelephony.invoke(telephonyManager);
                telephony.getClass().getMethod("endCall").invoke(telephony);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used and total size of the data partition as display text, e.g. "12.3 GB", read on each call.
     */
    public static class Storage {

        public String getUsed() {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            // Used space is total minus available, so blocks that apps cannot use also count as
            // used.
            return format(statFs.getTotalBytes() - statFs.getAvailableBytes());
        }

        public String getTotal() {
            return format(new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes());
        }

        private static String format(long bytes) {
            // Bytes are shown as binary gigabytes with one decimal: 13,207,024,435 / 1,073,741,824
            // gives "12.3 GB".
            return String.format(Locale.US, "%.1f GB", bytes / (1024.0 * 1024 * 1024));
        }
    }
}
