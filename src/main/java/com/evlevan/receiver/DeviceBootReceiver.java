package com.evlevan.receiver;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.evlevan.utils.ConstantUtils;

import java.util.Calendar;

/**
 * Broadcast Receiver for Alarm Manger, if the device is rebooted.
 */
@TargetApi(Build.VERSION_CODES.M)
public class DeviceBootReceiver extends BroadcastReceiver {

    private Context context;
    private SharedPreferences preferences;

    /**
     * Alarms do not survive a reboot, so the daily alarm is registered again, but only if a sync
     * earlier stored ALARM_SET as true.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        preferences = context.getSharedPreferences(ConstantUtils.PREFERENCE, Context.MODE_PRIVATE);
        boolean isAlarmSet = preferences.getBoolean(ConstantUtils.ALARM_SET, false);
        if (isAlarmSet)
            restartAlarm();
    }

    private void restartAlarm() {
        int hour = preferences.getInt(ConstantUtils.ALARM_HOUR,0);
        int minute = preferences.getInt(ConstantUtils.ALARM_MINUTE,0);
        // Restores only when an hour and a minute were stored; either may be zero. The calendar
        // keeps today's date, so a time already past fires soon after boot, then daily.
        if (preferences.contains(ConstantUtils.ALARM_HOUR) && preferences.contains(ConstantUtils.ALARM_MINUTE)) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, preferences.getInt(ConstantUtils.ALARM_HOUR,0));
            calendar.set(Calendar.MINUTE, preferences.getInt(ConstantUtils.ALARM_MINUTE,0));
            Intent intentAlarm = new Intent(context, AlarmReceiver.class);
            // Same receiver and request code 0 as the service uses, so this replaces that alarm
            // rather than adding a second one.
            PendingIntent sender = PendingIntent.getBroadcast(context, 0, intentAlarm, 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Log.i("deviceBootAlarm", calendar.getTimeInMillis() + "");
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender);
        }

    }

}
