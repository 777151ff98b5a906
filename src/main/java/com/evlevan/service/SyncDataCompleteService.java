/*
 * Runs the full drug-data download in the background: onStartCommand checks that the stored
 * install ID equals this device's Android ID and that the call type is COMPLETE, then requests the
 * page saved in preferences. Each page arrives in onAsynTaskFinished, which writes rows to
 * drug_data in batched SQL, rebuilds the brand and composition tables, and either requests the
 * next page or, on the last page, resets incremental counters, schedules a daily alarm and runs
 * checkIfAllApiExecuted. That step deletes flagged rows and starts the last-sync update, whose
 * HTTP 200 reply stops the service. Page counters and flags live in shared preferences, so a later
 * start requests the page after the last one requested.
 */
package com.evlevan.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import com.evlevan.asynctask.SyncCloudDataAsynctask;
import com.evlevan.asynctask.UpdateLastSyncAsynctask;
import com.evlevan.database.AppDataController;
import com.evlevan.listener.OnAsynTaskFinishedListener;
import com.evlevan.model.AlarmTime;
import com.evlevan.model.DrugInfoModel;
import com.evlevan.receiver.AlarmReceiver;
import com.evlevan.response.AsynTaskData;
import com.evlevan.response.ResponseByCloudDataModel;
import com.evlevan.utils.ConnectivityController;
import com.evlevan.utils.ConstantUtils;
import com.evlevan.utils.RandomTimeGenerator;
import com.evlevan.utils.Response;

import java.net.HttpURLConnection;

/**
 * This service runs in Background, while Loader performing operations.
 * Firstly check if Network is Available, then call Server API to get data for Complete type request.
 * Complete type, Get all the data along with deletion flag.
 * <p>
 * On successful API call check if request has next page. IF next page, call next page.
 * If no next request, store the data in Database and update last sync to server.
 */

public class SyncDataCompleteService extends Service implements OnAsynTaskFinishedListener {

    private static final String TAG = SyncDataCompleteService.class.getName();
    private SyncCloudDataAsynctask syncCloudDataAsynctask;
    private UpdateLastSyncAsynctask updateLastSyncAsynctask;
    /**
     * callLimitType starts empty and is overwritten from the start intent; a missing extra makes
     * it null, and then no request is sent.
     */
    private String deviceUUid, callLimitType = "";
    private SharedPreferences pref;
    private SharedPreferences.Editor prefEditor;
    /**
     * numOfCallSuccess counts final pages in this start and gates checkIfAllApiExecuted;
     * numOfCompleteCallSuccess counts follow-up page requests and decides when the loader flag is
     * set.
     */
    private int numOfCallSuccess, numOfCompleteCallSuccess;
    /**
     * Latest page result, written by the callback and read by the worker thread that callback
     * starts.
     */
    private ResponseByCloudDataModel responseByCloudDataModel;
    private Response response;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Preferences and the editor are fetched on each start; the worker thread and both result
        // paths all write through this one editor.
        pref = getSharedPreferences(ConstantUtils.PREFERENCE, Context.MODE_PRIVATE);
        prefEditor = pref.edit();
        // A service still alive from an earlier sync counts this run's last page afresh.
        numOfCallSuccess = 0;
        try {
            // The install time is only logged; the Android ID becomes the device identifier sent
            // with every request.
            long installTime = this.getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).firstInstallTime;
            String android_id = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            Log.i(TAG, android_id + ":" + installTime);
            deviceUUid = android_id;
            // Preference reads and the first request run on a new thread so onStartCommand returns
            // quickly.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // A null intent leaves callLimitType at its previous value instead of failing.
                    if (intent != null) {
                        callLimitType = intent.getStringExtra(ConstantUtils.CALL_LIMIT_TYPE);
                    }
                    // Only run the complete request when the stored install ID matches this device
                    if (pref.getString(ConstantUtils.INSTALL_UUID_KEY, "").equals(deviceUUid)) {
                        if (callLimitType != null) {
                            if (callLimitType.equals(ConstantUtils.COMPLETE)) {
                                if (ConnectivityController.isNetworkAvailable(SyncDataCompleteService.this)) {
                                    // Requests the saved next page, 0 on first run, then records
                                    // it as current and advances the counter: with next page 3,
                                    // page "3" is requested, current becomes 3 and next becomes 4.
                                    callSyncCloudDataAsync(ConstantUtils.COMPLETE, String.valueOf(pref.getInt(ConstantUtils.PREF_PAGE_COUNT_NEXT_COMPLETE, 0)));
                                    prefEditor.putInt(ConstantUtils.PREF_PAGE_COUNT_COMPLETE, pref.getInt(ConstantUtils.PREF_PAGE_COUNT_NEXT_COMPLETE, 0));
                                    prefEditor.putInt(ConstantUtils.PREF_PAGE_COUNT_NEXT_COMPLETE, pref.getInt(ConstantUtils.PREF_PAGE_COUNT_NEXT_COMPLETE, 0) + 1);
                                    prefEditor.apply();
                                }
                            }
                        }
                    }
                }
            });
            t.start();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // START_REDELIVER_INTENT has the system restart the service with the same intent if its
        // process is killed.
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * Calling Async to call Server API
     *
     * @param limitType type of request
     * @param next_page next page if requested.
     */
    private void callSyncCloudDataAsync(String limitType, String next_page) {
        syncCloudDataAsynctask = new SyncCloudDataAsynctask(this);
        syncCloudDataAsynctask.setOnAsynTaskFinishedListener(this);
        // Arguments go to the task as device ID, call type, page number; the result returns
        // through onAsynTaskFinished.
        syncCloudDataAsynctask.execute(deviceUUid, limitType, next_page);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onAsynTaskFinished(AsynTaskData asynTaskData) {
        // Results are told apart by the task class name carried in AsynTaskData.
        if (asynTaskData.getAsynTaskName().equals(SyncCloudDataAsynctask.class.getName())) {
            responseByCloudDataModel = (ResponseByCloudDataModel) asynTaskData.getData();
            // A null result ends handling here, so no further page is requested and the service is
            // not stopped.
            if (responseByCloudDataModel != null) {
                // Database writes run on a new thread, off the thread that delivered the callback.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "Cloud data is received");
                        if (responseByCloudDataModel.getDrug_info() != null && responseByCloudDataModel.getDrug_info().size() > 0) {
                            // Insert rows in batches of 500 per statement
                            for (int i = 0; i < responseByCloudDataModel.getDrug_info().size(); i += 500) {
                                // Each batch opens with a SELECT naming the columns and appends
                                // later rows as UNION ALL SELECTs: 1,200 rows give batches
                                // starting at 0, 500 and 1000, holding 500, 500 and 200 rows.
                                DrugInfoModel drugInfoModel = responseByCloudDataModel.getDrug_info().get(i);
                                // Missing or empty prices become N.A. before the string is built,
                                // since replaceAll needs a non-null value.
                                if (drugInfoModel.getMrp() == null || drugInfoModel.getMrp().isEmpty()) {
                                    drugInfoModel.setMrp("N.A.");
                                }
                                // Single quotes in each value are doubled so it stays inside its
                                // SQL string literal; INSERT OR REPLACE lets a row that clashes
                                // with a unique key overwrite the stored row.
                                String sqlQuery = "INSERT OR REPLACE INTO drug_data SELECT '" + drugInfoModel.getDrug_id().replaceAll("'", "''") + "' AS 'drug_id', '" + drugInfoModel.getName().replaceAll("'", "''") + "' AS 'name', '" +
                                        drugInfoModel.getComposition().replaceAll("'", "''") + "' AS 'composition', '" + drugInfoModel.getPacking().replaceAll("'", "''") + "' AS 'packing', '" +
                                        drugInfoModel.getMrp().replaceAll("'", "''") + "' AS 'mrp' , '" + drugInfoModel.getCompany().replaceAll("'", "''") +
                                        "' AS 'company', '" + drugInfoModel.getDrug_group().replaceAll("'", "''") + "' AS 'drug_group', '" +
                                        drugInfoModel.getDelete_flag().replaceAll("'", "''") + "' AS 'delete_flag'";
                                Log.i(TAG, sqlQuery);
                                // Stops at the batch end or the list end, whichever comes first.
                                for (int j = i + 1; j < i + 500; j++) {
                                    if (j < responseByCloudDataModel.getDrug_info().size()) {
                                        drugInfoModel = responseByCloudDataModel.getDrug_info().get(j);
                                        if (drugInfoModel.getMrp() == null || drugInfoModel.getMrp().isEmpty()) {
                                            drugInfoModel.setMrp("N.A.");
                                        }
                                        sqlQuery = sqlQuery + " UNION ALL SELECT '" + drugInfoModel.getDrug_id().replaceAll("'", "''") + "', '" + drugInfoModel.getName().replaceAll("'", "''") + "', '" +
                                                drugInfoModel.getComposition().replaceAll("'", "''") + "', '" + drugInfoModel.getPacking().replaceAll("'", "''") + "', '" +
                                                drugInfoModel.getMrp().replaceAll("'", "''") + "', '" + drugInfoModel.getCompany().replaceAll("'", "''") +
                                                "', '" + drugInfoModel.getDrug_group().replaceAll("'", "''") + "', '" +
                                                drugInfoModel.getDelete_flag().replaceAll("'", "''") + "'";
                                    }
                                }
                                AppDataController.getInstance(SyncDataCompleteService.this).insertIntoDrugInfoListInClusterForm(sqlQuery);
                            }
                            // Brand and composition tables are emptied and refilled from the whole
                            // drug_data table after each page, so earlier pages stay included and
                            // delete-flagged rows are left out.
                            AppDataController.getInstance(SyncDataCompleteService.this).clearBrandNameList();
                            String sqlQueryBrand = "INSERT INTO brand SELECT DISTINCT name FROM drug_data WHERE delete_flag = '0'";
                            AppDataController.getInstance(SyncDataCompleteService.this).insertIntoBrandNameListInClusterForm(sqlQueryBrand);

                            AppDataController.getInstance(SyncDataCompleteService.this).clearCompositionList();
                            String sqlQueryComposition = "INSERT INTO composition SELECT DISTINCT composition FROM drug_data WHERE delete_flag = '0'";
                            AppDataController.getInstance(SyncDataCompleteService.this).insertIntoCompositionListInClusterForm(sqlQueryComposition);
                        }
                        // If cloud data has next page flag, then make request for that next page no.
                        if (responseByCloudDataModel.isNext_page_flag() && callLimitType.equals(ConstantUtils.COMPLETE)) {
                            if (ConnectivityController.isNetworkAvailable(SyncDataCompleteService.this)) {
                                // On the second follow-up request in this service instance the
                                // IS_LOADER_BEING_GONE flag is set while later pages still
                                // download.
                                numOfCompleteCallSuccess++;
                                // Same page bookkeeping as at start: the saved next page is
                                // requested, stored as current and advanced by one.
                                callSyncCloudDataAsync(ConstantUtils.COMPLETE, String.valueOf(pref.getInt(ConstantUtils.PREF_PAGE_COUNT_NEXT_COMPLETE, 0)));
                                prefEditor.putInt(ConstantUtils.PREF_PAGE_COUNT_COMPLETE, pref.getInt(ConstantUtils.PREF_PAGE_COUNT_NEXT_COMPLETE, 0));
                                int nextPageCount = pref.getInt(ConstantUtils.PREF_PAGE_COUNT_NEXT_COMPLETE, 0) + 1;
                                if (numOfCompleteCallSuccess == 2) {
                                    prefEditor.putBoolean(ConstantUtils.IS_LOADER_BEING_GONE, true);
                                }
                                prefEditor.putInt(ConstantUtils.PREF_PAGE_COUNT_NEXT_COMPLETE, nextPageCount);
                                prefEditor.apply();
                            } else {
                                // Without a network the chain stops; the next-page counter already
                                // points at the unrequested page, so a later start resumes there.
                                stopSelf();
                            }
                        } else if (!responseByCloudDataModel.isNext_page_flag() && callLimitType.equals(ConstantUtils.COMPLETE)) {
                            // Final page reached; numOfCallSuccess becomes 1 on the first last
                            // page of this start.
                            numOfCallSuccess++;
                            if (numOfCompleteCallSuccess < 2) {
                                prefEditor.putBoolean(ConstantUtils.IS_LOADER_BEING_GONE, true);
                            }
                            // Incremental paging is reset to current 0 and next 1 so the
                            // incremental sync starts from the beginning.
                            prefEditor.putInt(ConstantUtils.PREF_PAGE_COUNT_INCREMENTAL, 0);
                            prefEditor.putInt(ConstantUtils.PREF_PAGE_COUNT_NEXT_INCREMENTAL, 1);
                            prefEditor.putBoolean(ConstantUtils.IS_COMPLETE_CALL_DONE, true);
                            prefEditor.putBoolean(ConstantUtils.IS_LOADER_BEING_GONE, true);
                            prefEditor.apply();
                            // The alarm is scheduled before cleanup and the last-sync report.
                            setAlarmForBackgroundApiCall();
                            checkIfAllApiExecuted();
                        }
                    }
                });
                t.start();
            }
        } else if (asynTaskData.getAsynTaskName().equals(UpdateLastSyncAsynctask.class.getName())) {
            // Only an HTTP 200 reply stops the service; any other status leaves it running.
            response = (Response) asynTaskData.getData();
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                stopSelf();
            }
        }
    }

    /**
     * Async to update the last sync on the server.
     */
    private void callUpdateLastSyncAsync() {
        updateLastSyncAsynctask = new UpdateLastSyncAsynctask(this);
        updateLastSyncAsynctask.setOnAsynTaskFinishedListener(this);
        // Sends the device ID; the reply returns through onAsynTaskFinished.
        updateLastSyncAsynctask.execute(deviceUUid);
    }

    /**
     * After the complete sync has finished, remove delete-marked drugs and update last sync.
     */
    private void checkIfAllApiExecuted() {
        // Acts once per start of the service. Only the first final page deletes delete-flagged rows
        // and reports the sync to the server.
        if (numOfCallSuccess == 1) {
            if (callLimitType.equals(ConstantUtils.COMPLETE)) {
                // Flagged rows are removed only after every page has been stored.
                AppDataController.getInstance(SyncDataCompleteService.this).clearDrugDataWhereDeleteFlagActive();
                callUpdateLastSyncAsync();
            }
        }
    }

    /**
     * Set a daily repeating alarm at a random time for background API calls.
     */
    private void setAlarmForBackgroundApiCall() {
        try {
            Intent intentAlarm = new Intent(this, AlarmReceiver.class);
            // Request code 0 and this intent match those DeviceBootReceiver builds, and
            // AlarmManager replaces an alarm with an equal PendingIntent, so each schedule
            // replaces the earlier one.
            PendingIntent sender = PendingIntent.getBroadcast(this, 0, intentAlarm, 0);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

            AlarmTime alarmTime = RandomTimeGenerator.getAlarmRandomTime(6, 7);
            Log.i("AlarmTime", alarmTime.getAlarmDateTime() + "");
            // The random instant is the first trigger, then repeats about daily since
            // setInexactRepeating lets the system shift it.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, alarmTime.getAlarmDateTime(), AlarmManager.INTERVAL_DAY, sender);

            // Hour, minute and ALARM_SET are saved so DeviceBootReceiver can rebuild the alarm
            // after a reboot.
            prefEditor.putInt(ConstantUtils.ALARM_HOUR, alarmTime.getAlarmHour());
            prefEditor.putInt(ConstantUtils.ALARM_MINUTE, alarmTime.getAlarmMinute());
            prefEditor.putBoolean(ConstantUtils.ALARM_SET, true);
            prefEditor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
