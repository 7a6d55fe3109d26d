/*
 * Builds two notifications with the same shape: custom RemoteViews showing a title and
 * description, a content tap that brings MainActivity to the top, and an llBoost area with its own
 * PendingIntent. In the boost notification llBoost opens BoostActivity, and in the config
 * notification it sends RunConfigService an intent with stop_config_running set. On Android O and
 * later both methods create and use the same low-importance channel id. Neither method posts
 * anything; the caller receives the built Notification.
 */
package app.ui

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.dranorex.gamebooster.MainActivity
import com.dranorex.gamebooster.R
import com.dranorex.gamebooster.RunConfigService
import com.dranorex.gamebooster.ui.boost.BoostActivity

class NotificationHelper {
    companion object {
        fun buildBoostNotification(context: Context, title: String, description: String): Notification {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val backToBoostIntent = Intent(context, BoostActivity::class.java)
            val intent: Intent = Intent(context, MainActivity::class.java)
            // SINGLE_TOP with CLEAR_TOP removes activities above an existing MainActivity and
            // hands it the intent instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)

            val pendingIntent: PendingIntent;
            val pendingIntentBoost: PendingIntent;

            // From Android S a PendingIntent must state its mutability, so FLAG_MUTABLE is used
            // there. Earlier versions use FLAG_UPDATE_CURRENT, which replaces the extras of a
            // matching PendingIntent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(context, 130, intent, PendingIntent.FLAG_MUTABLE)
                pendingIntentBoost  = PendingIntent.getActivity(context, 120, backToBoostIntent, PendingIntent.FLAG_MUTABLE)
            } else {
                pendingIntent = PendingIntent.getActivity(context, 130, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                pendingIntentBoost  = PendingIntent.getActivity(context, 120, backToBoostIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            }

            // The same RemoteViews serves as both the collapsed and the expanded layout.
            val contentView = RemoteViews(
                context.packageName,
                R.layout.notify_boost
            )

            contentView.setTextViewText(R.id.tvNotifyTitle, title)
            contentView.setTextViewText(R.id.tvNotifyDes, description)

            // Only the llBoost view fires this intent. Taps anywhere else on the notification go
            // to the content intent.
            contentView.setOnClickPendingIntent(R.id.llBoost, pendingIntentBoost)

            val builder =
                NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_notify).setPriority(NotificationCompat.PRIORITY_DEFAULT).setCustomContentView(contentView)
                    .setCustomBigContentView(contentView)
                    .setAutoCancel(false)
            // The notification shows no timestamp, and because auto-cancel is off it stays in the
            // shade after a tap.
            builder.setShowWhen(false)
            builder.setContentIntent(pendingIntent)

            builder.setAutoCancel(false)

            var note: Notification
            // Channels exist only from O. Below that the builder's priority controls alerting and
            // no channel is involved.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Low-importance channel without lights, vibration or badge
                val channel =
                    NotificationChannel(
                        "my_channel_notifi",
                        "BoostNotify",
                        NotificationManager.IMPORTANCE_LOW
                    )
                channel.enableLights(false)
                channel.enableVibration(false)
                channel.setShowBadge(false)
                // Keeps later updates posted with the same notification id from sounding or
                // vibrating again.
                builder.setOnlyAlertOnce(true)
                builder.setChannelId("my_channel_notifi")
                // Clears sound and sets an empty vibration pattern on the builder as well. An
                // exception here is only logged, and the notification is still built.
                try {
                    builder.setSound(null)
                    builder.setVibrate(LongArray(0))
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Creating a channel id that already exists changes only its name and description,
                // so the first importance registered for my_channel_notifi stays in force.
                notificationManager.createNotificationChannel(channel)
                note = builder.build()
            } else {
                note = builder.build()
            }
            return note
        }

        fun buildConfigNotification(context: Context, title: String, description: String): Notification {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Delivered through PendingIntent.getService, so tapping llBoost hands this intent
            // with stop_config_running true to RunConfigService instead of opening a screen.
            val backToRun = Intent(context, RunConfigService::class.java)
            backToRun.putExtra("stop_config_running", true)
            val intent: Intent = Intent(context, MainActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)

            val pendingIntent: PendingIntent;
            val pendingIntentBoost: PendingIntent;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Request code 120 is also used for BoostActivity in the other method. The target
                // component differs, so the two PendingIntents do not match each other.
                pendingIntent = PendingIntent.getActivity(context, 120, intent, PendingIntent.FLAG_MUTABLE)
            } else {
                pendingIntent = PendingIntent.getActivity(context, 120, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingIntentBoost = PendingIntent.getService(context, 3, backToRun, PendingIntent.FLAG_MUTABLE)
            } else {
                pendingIntentBoost = PendingIntent.getService(context, 3, backToRun, PendingIntent.FLAG_UPDATE_CURRENT)
            }

            val contentView = RemoteViews(
                context.packageName,
                R.layout.notify_config_running
            )

            contentView.setTextViewText(R.id.tvNotifyTitle, title)
            contentView.setTextViewText(R.id.tvNotifyDes, description)

            // Here llBoost reaches the service, while taps elsewhere still open MainActivity
            // through the content intent.
            contentView.setOnClickPendingIntent(R.id.llBoost, pendingIntentBoost)

            // PRIORITY_HIGH only affects devices below O. From O on, the low-importance channel
            // decides how the notification alerts.
            val builder =
                NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_notify_running).setPriority(NotificationCompat.PRIORITY_HIGH).setCustomContentView(contentView)
                    .setCustomBigContentView(contentView)
                    .setAutoCancel(false)
            builder.setShowWhen(false)
            builder.setContentIntent(pendingIntent)

            builder.setAutoCancel(false)

            var note: Notification
            // Same channel id and settings as buildBoostNotification, so whichever method runs
            // first registers the channel for both.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Low-importance channel without lights, vibration or badge
                val channel =
                    NotificationChannel(
                        "my_channel_notifi",
                        "BoostNotify",
                        NotificationManager.IMPORTANCE_LOW
                    )
                channel.enableLights(false)
                channel.enableVibration(false)
                channel.setShowBadge(false)
                builder.setOnlyAlertOnce(true)
                builder.setChannelId("my_channel_notifi")
                try {
                    builder.setSound(null)
                    builder.setVibrate(LongArray(0))
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                notificationManager.createNotificationChannel(channel)
                note = builder.build()
            } else {
                note = builder.build()
            }
            return note
        }
    }
}
