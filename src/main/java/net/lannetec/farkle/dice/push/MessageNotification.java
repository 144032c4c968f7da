/*
 * Schedules, delivers and cancels a local bonus-ready notification on Android.
 * scheduleNotification sets a wake-up alarm whose broadcast returns to onReceive in this same
 * receiver. onReceive reads the bonus index and posts a notification that reopens the launcher
 * activity with a bonus extra. cancelNotifications clears posted notifications and cancels the
 * alarm by rebuilding a matching pending intent. Sound, and channel vibration, are enabled only
 * between 09:00 and 21:59 local time.
 */
package net.lannetec.farkle.dice.push;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import net.lannetec.farkle.dice.R;

import java.util.Calendar;

import app.ad.FarkleGame;
import app.i18n.UiStrings;
import net.lannetec.farkle.dice.AndroidLauncher;

public class MessageNotification extends BroadcastReceiver {

    /**
     * Both request codes come from the same expression and are therefore equal. The alarm code
     * lets cancelNotifications rebuild the same PendingIntent that was scheduled.
     */
    private static final int alarmRequestCode = ("net.lannetec.farklegoldendice.notification".getBytes().length) + 63000;
    private static final int notificationRequestCode = ("net.lannetec.farklegoldendice.notification".getBytes().length) + 63000;
    /**
     * Serves as the channel id and as the alarm intent's action, and matching actions let cancel
     * find the scheduled alarm.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "net.lannetec.farklegoldendice.notification";
    public static boolean debugLogEnabled = false;

    /**
     * Static, so it lasts only within the process, and onReceive falls back to it when the intent
     * lacks the extra.
     */
    private static int bonusIndex = 0;

    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33 (SDK_INT > 32). The result
     * returns to the activity under requestCode.
     */
    public static void requestNotificationPermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT > 32) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, requestCode);
            }
        }
    }

    public static void cancelNotifications(Context context) {
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
        // Extras take no part in PendingIntent matching, so an intent with the same class and
        // action matches the scheduled one even without the bonus index.
        Intent notificationIntent = new Intent(context, MessageNotification.class);
        notificationIntent.putExtra("need_show", true);
        notificationIntent.setAction(NOTIFICATION_CHANNEL_ID);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getBroadcastIntent(context, notificationIntent);
        if (alarmManager != null && pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * API 31 and above requires a mutability flag, so FLAG_IMMUTABLE is added there.
     * FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent, so a new schedule
     * overwrites the previous index.
     */
    private static PendingIntent getBroadcastIntent(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= 31) {
            return PendingIntent.getBroadcast(context, alarmRequestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return PendingIntent.getBroadcast(context, alarmRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void scheduleNotification(Context context, long index, long triggerAtMillis) {
        // Read later when the notification is built, and it must be a valid index into the
        // bonusTitle and bonusReadyText arrays. The intent carries it too, for a receiver run in a
        // new process.
        bonusIndex = (int)index;

        Intent notificationIntent = new Intent(context, MessageNotification.class);
        notificationIntent.putExtra("need_show", true);
        notificationIntent.putExtra("bonus_index", bonusIndex);
        notificationIntent.setAction(NOTIFICATION_CHANNEL_ID);
        PendingIntent pendingIntent = getBroadcastIntent(context, notificationIntent);
        // A trigger time already in the past falls back to five minutes from now. For example, a
        // triggerAtMillis 10 s ago gives a delay of 300 000.
        long delay = triggerAtMillis - System.currentTimeMillis();

        if (delay < 0) {
            delay = 300000; // 5 minutes
        }

        // Adding the delay to the current calendar time gives the absolute wall-clock time the
        // RTC_WAKEUP alarm needs.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MILLISECOND, (int)delay);

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null && pendingIntent != null) {
            // set replaces any alarm with a matching PendingIntent, so only one bonus alarm is
            // pending at a time.
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
        logDebug("scheduled on " + calendar.toString());
    }

    private void showBonusNotification(Context context) {
        logDebug("send notification. id = " + NOTIFICATION_CHANNEL_ID);

        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from API 26. Vibration is enabled only when the channel is
        // built between 09:00 and 21:59.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Bonuses", NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            Calendar calendar = Calendar.getInstance();
            if (calendar.get(Calendar.HOUR_OF_DAY) < 22 && calendar.get(Calendar.HOUR_OF_DAY) >= 9) {
                channel.enableVibration(true);
            }
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }

        Intent notificationIntent = new Intent(context, AndroidLauncher.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("bonus", true);

        PendingIntent notificationPendingIntent;
        // The stack builder adds the launcher's parent activities for back navigation. CLEAR_TOP
        // with SINGLE_TOP reuses an open launcher instead of stacking a new one.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntentWithParentStack(notificationIntent);

        // FLAG_IMMUTABLE is added from API 23, where it first exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            notificationPendingIntent = stackBuilder.getPendingIntent(notificationRequestCode, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            notificationPendingIntent = stackBuilder.getPendingIntent(notificationRequestCode,PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        builder
                .setContentIntent(notificationPendingIntent)
                .setTicker(UiStrings.bonusTitle[bonusIndex])
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setOnlyAlertOnce(true)
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setContentText(UiStrings.bonusReadyText[bonusIndex])
                .setSmallIcon(R.drawable.ic_stat_ic_notification);
        Calendar calendar = Calendar.getInstance();
        // A custom sound is set only during the day, and outside those hours none is set here.
        if (calendar.get(Calendar.HOUR_OF_DAY) < 22 && calendar.get(Calendar.HOUR_OF_DAY) >= 9) {
            Uri notificationSound;
            try {
                // The app's raw sound is addressed through a resource URI, and the default
                // notification sound is used only if building that URI throws.
                notificationSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.scatter);
            } catch (Exception e) {
                notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
            builder.setSound(notificationSound);
        }
        Notification notification = builder.build();

        if (manager != null) {
            // A fixed id means each new bonus notification replaces the previous one rather than
            // adding another.
            manager.notify(notificationRequestCode, notification);
        }
    }

    private static void logDebug(String message) {
        if (debugLogEnabled) {
            Log.d(FarkleGame.logTag, message);
        }
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        logDebug("on receive");
        Bundle bundle = intent.getExtras();
        // Only broadcasts with need_show true post a notification. The index is updated first so
        // showBonusNotification reads the value this alarm carried.
        if (bundle != null && bundle.getBoolean("need_show")) {
            bonusIndex = bundle.getInt("bonus_index", bonusIndex);
            showBonusNotification(c);
        }
    }
}
