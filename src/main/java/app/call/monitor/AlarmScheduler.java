package app.call.monitor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dranorex.gamebooster.utils.DeviceBootReceiver;

/**
 * Keeps a repeating broadcast to AlarmReceiver and turns DeviceBootReceiver on or off along with
 * it.
 */
public class AlarmScheduler {

    public Context context;
    public AlarmManager alarmManager;
    public PendingIntent pendingIntent;



    public AlarmScheduler(Context context){
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From Android 12 (S), a PendingIntent must declare FLAG_MUTABLE or FLAG_IMMUTABLE, or
        // creating it throws.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(context,0,new Intent(context,AlarmReceiver.class),PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context,0,new Intent(context,AlarmReceiver.class),0);

        }
    }

    public void cancel(){
        // Without an AlarmManager, nothing happens, and the receiver is left in its current state.
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
            disableReceiver();
        }
    }

    public void schedule(){
        // Cancelling first makes repeated calls replace the alarm instead of stacking. It briefly
        // disables the receiver until the enable below.
        cancel();
        // The first firing is now, then roughly every 15 minutes. Being inexact, the system may
        // shift or batch the firings.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,System.currentTimeMillis(),AlarmManager.INTERVAL_FIFTEEN_MINUTES,pendingIntent);
        enableReceiver();
    }

    public final void disableReceiver() {
        ComponentName componentName = new ComponentName(context, DeviceBootReceiver.class);
        PackageManager packageManager = context.getPackageManager();

        // DONT_KILL_APP keeps the process alive while the component state changes.
        packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    public final void enableReceiver() {
        ComponentName componentName = new ComponentName(context, DeviceBootReceiver.class);
        PackageManager packageManager = context.getPackageManager();

        packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }
}
