/*
 * Runs when the daily alarm fires and starts the incremental background sync, tagged with the
 * INCREMENTAL call type, unless the complete sync service is already running or no network is
 * available. onReceive must store the context in its field before isMyServiceRunning reads it.
 */
package com.evlevan.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evlevan.service.SyncDataCompleteService;
import com.evlevan.service.SyncDataIncrementalBackgroundService;
import com.evlevan.utils.ConnectivityController;
import com.evlevan.utils.ConstantUtils;

/**
 * Broadcast receiver for Alarm Manager to start SyncService for Background API call.
 */

public class AlarmReceiver extends BroadcastReceiver {

    private Context mContext;
    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        boolean isRunning = isMyServiceRunning(SyncDataCompleteService.class);
        // When either check fails, nothing is queued, so this firing's incremental run is dropped
        // and the next alarm is the next chance.
        if (!isRunning && ConnectivityController.isNetworkAvailable(context)) {
            context.startService(new Intent(context, SyncDataIncrementalBackgroundService.class).putExtra(ConstantUtils.CALL_LIMIT_TYPE, ConstantUtils.INCREMENTAL));
        }
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, and a match is found by comparing
        // fully qualified class names.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
