/*
 * Pulls incremental drug data from a cloud endpoint page by page, merges it into the local
 * database, then reports the sync and stops itself. onStartCommand checks the stored install id
 * against the device's ANDROID_ID and the intent's call type, then starts the first
 * SyncCloudDataAsynctask. onAsynTaskFinished is the one callback for both task types and tells
 * them apart by class name. Each page's rows are written on a worker thread, the brand and
 * composition tables are rebuilt, and the next page is requested, with shared preferences carrying
 * the page cursor between calls and starts. After the final page, flagged rows are cleared and
 * UpdateLastSyncAsynctask runs; an HTTP 200 reply stops the service.
 */
package com.evlevan.service;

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
import com.evlevan.dao.BrandNameDao;
import com.evlevan.database.AppDataController;
import com.evlevan.listener.OnAsynTaskFinishedListener;
import com.evlevan.model.DrugInfoModel;
import com.evlevan.response.AsynTaskData;
import com.evlevan.response.ResponseByCloudDataModel;
import com.evlevan.utils.ConnectivityController;
import com.evlevan.utils.ConstantUtils;
import com.evlevan.utils.Response;

import java.net.HttpURLConnection;

public class SyncDataIncrementalBackgroundService extends Service implements OnAsynTaskFinishedListener{

    private static final String TAG = SyncDataIncrementalBackgroundService.class.getName();
    /**
     * Replaced by a fresh task for every page request, because an AsyncTask instance can be
     * executed only once.
     */
    private SyncCloudDataAsynctask syncCloudDataAsynctask;
    /**
     * Holds the latest page result; the callback writes it and the worker thread it starts reads
     * it, and a later callback overwrites it.
     */
    private ResponseByCloudDataModel responseByCloudDataModel;
    private String deviceUUid;
    private SharedPreferences pref;
    private SharedPreferences.Editor prefEditor;
    /**
     * Set from the intent extra; when the intent is null it keeps whatever an earlier start left,
     * which is the empty string in a fresh instance.
     */
    private String callLimitType = "";
    /**
     * Counts final-page responses in the current start, and checkIfAllApiExecuted acts only when
     * it is exactly 1.
     */
    private int numOfCallSuccess;
    private Response response;
    private UpdateLastSyncAsynctask updateLastSyncAsynctask;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Preferences are reloaded on every start, and the editor is shared by the page worker
        // threads, which each call apply after their writes.
        pref = getSharedPreferences(ConstantUtils.PREFERENCE, Context.MODE_PRIVATE);
        prefEditor = pref.edit();
        // A service still alive from an earlier sync counts this run's last page afresh.
        numOfCallSuccess = 0;
        try {
            // Only getPackageInfo can throw here, if this app's own package is not found, and then
            // no worker starts. The install time is used only in the log line.
            long timestamp = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).firstInstallTime;
            // ANDROID_ID is compared with the stored INSTALL_UUID_KEY and is sent with both
            // network tasks.
            String uuid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            Log.i(TAG, uuid + ":" + timestamp);
            deviceUUid = uuid;

            // The intent is read and the first request started on a new thread, so onStartCommand
            // returns at once.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (intent != null) {
                        callLimitType = intent.getStringExtra(ConstantUtils.CALL_LIMIT_TYPE);
                    }
                    // A request is made only when the saved id matches this device, the type is
                    // non-null and incremental, and a network is reported; otherwise the service
                    // stays started, since only the last-sync reply stops it.
                    if (pref.getString(ConstantUtils.INSTALL_UUID_KEY, "").equals(deviceUUid) && callLimitType != null) {
                        if (callLimitType.equals(ConstantUtils.INCREMENTAL)) {
                            if (ConnectivityController.isNetworkAvailable(SyncDataIncrementalBackgroundService.this)) {
                                // With no cursor stored this requests page "0"; after a completed
                                // sync the cursor is 1, so the next start requests "1".
                                callSyncCloudDataAsync(ConstantUtils.INCREMENTAL, String.valueOf(pref.getInt(ConstantUtils.PREF_PAGE_COUNT_NEXT_INCREMENTAL, 0)));
                            }
                        }
                    }
                }
            });
            thread.start();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // START_REDELIVER_INTENT has the system restart the service with the same intent if its
        // process is killed while still started, so the call type extra is available again.
        return START_REDELIVER_INTENT;
    }

    /**
     * The task receives the device id, the call type and the page number as a string in that
     * order, and its result returns through onAsynTaskFinished.
     */
    private void callSyncCloudDataAsync(String callLimitType, String pageCount) {
        syncCloudDataAsynctask = new SyncCloudDataAsynctask(SyncDataIncrementalBackgroundService.this);
        syncCloudDataAsynctask.setOnAsynTaskFinishedListener(SyncDataIncrementalBackgroundService.this);
        syncCloudDataAsynctask.execute(deviceUUid, callLimitType, pageCount);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onAsynTaskFinished(AsynTaskData asynTaskData) {
        // Results are routed by the finishing task's class name, and a null page result ends the
        // flow for this start without stopping the service.
        if (asynTaskData.getAsynTaskName().equals(SyncCloudDataAsynctask.class.getName())) {
            responseByCloudDataModel = (ResponseByCloudDataModel) asynTaskData.getData();
            if (responseByCloudDataModel != null) {
                // Database work runs on a new thread per page, and the next page is requested from
                // inside it only after this page's rows and lookup tables are written.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // call here functions to process responseModel Data
                        Log.i(TAG, "Cloud data is received");
                        if (responseByCloudDataModel.getDrug_info() != null) {
                            if (responseByCloudDataModel.getDrug_info().size() > 0) {

                                // Rows are written in batches of 500, each batch as one INSERT ... UNION ALL statement
                                for (int i = 0; i < responseByCloudDataModel.getDrug_info().size(); i = i + 500) {
                                    // For 1203 rows, i takes 0, 500 and 1000, giving statements of
                                    // 500, 500 and 203 rows.
                                    DrugInfoModel drugInfoModel = responseByCloudDataModel.getDrug_info().get(i);

                                    // A null or empty mrp is replaced with "N.A." on the model
                                    // itself before quoting.
                                    if (drugInfoModel.getMrp() == null || drugInfoModel.getMrp().isEmpty())
                                        drugInfoModel.setMrp("N.A.");

                                    // Only this first SELECT carries column aliases; the UNION ALL
                                    // rows are positional and must keep this column order. Single
                                    // quotes are doubled so each value stays one SQL literal, and
                                    // every field except mrp must be non-null because replaceAll
                                    // is called on it. INSERT OR REPLACE lets a row that clashes
                                    // with an existing unique key replace the stored row.
                                    String q = "INSERT OR REPLACE INTO drug_data SELECT '" + drugInfoModel.getDrug_id().replaceAll("'", "''") + "'" + " AS 'drug_id', '"
                                            + drugInfoModel.getName().replaceAll("'", "''") + "'" + " AS 'name', '"
                                            + drugInfoModel.getComposition().replaceAll("'", "''") + "'" + " AS 'composition', '"
                                            + drugInfoModel.getPacking().replaceAll("'", "''") + "'" + " AS 'packing', '"
                                            + drugInfoModel.getMrp().replaceAll("'", "''") + "'" + " AS 'mrp' , '"
                                            + drugInfoModel.getCompany().replaceAll("'", "''") + "'" + " AS 'company', '"
                                            + drugInfoModel.getDrug_group().replaceAll("'", "''") + "'" + " AS 'drug_group', '"
                                            + drugInfoModel.getDelete_flag().replaceAll("'", "''") + "'" + " AS 'delete_flag'";

                                    Log.i(TAG, q);

                                    // j covers the 499 rows after i, and the size check skips
                                    // indexes past the end in the last batch.
                                    for (int j = (i + 1); j < (i + 500); j++) {
                                        if (j < (responseByCloudDataModel.getDrug_info().size())) {
                                            DrugInfoModel drugInfoModel2 = responseByCloudDataModel.getDrug_info().get(j);

                                            if (drugInfoModel2.getMrp() == null || drugInfoModel2.getMrp().isEmpty())
                                                drugInfoModel2.setMrp("N.A.");

                                            q += " UNION ALL SELECT '" + drugInfoModel2.getDrug_id().replaceAll("'", "''") + "', '"
                                                    + drugInfoModel2.getName().replaceAll("'", "''") + "', '"
                                                    + drugInfoModel2.getComposition().replaceAll("'", "''") + "', '"
                                                    + drugInfoModel2.getPacking().replaceAll("'", "''") + "', '"
                                                    + drugInfoModel2.getMrp().replaceAll("'", "''") + "', '"
                                                    + drugInfoModel2.getCompany().replaceAll("'", "''") + "', '"
                                                    + drugInfoModel2.getDrug_group().replaceAll("'", "''") + "', '"
                                                    + drugInfoModel2.getDelete_flag().replaceAll("'", "''") + "'";
                                        }
                                    }

                                    AppDataController.getInstance(SyncDataIncrementalBackgroundService.this).
                                            insertIntoDrugInfoListInClusterForm(q);
                                }

                                // The brand table is emptied and refilled from all non-deleted
                                // names in drug_data, not only this page's rows.
                                AppDataController.getInstance(SyncDataIncrementalBackgroundService.this).clearBrandNameList();
                                String q = "INSERT INTO brand SELECT DISTINCT name FROM drug_data WHERE delete_flag = '0'";
                                AppDataController.getInstance(SyncDataIncrementalBackgroundService.this).
                                        insertIntoBrandNameListInClusterForm(q);

                                BrandNameDao.getInstance(SyncDataIncrementalBackgroundService.this).getBrandList();

                                // The composition table is rebuilt the same way, from every
                                // non-deleted row.
                                AppDataController.getInstance(SyncDataIncrementalBackgroundService.this).clearCompositionList();
                                String q1 = "INSERT INTO composition SELECT DISTINCT composition FROM drug_data WHERE delete_flag = '0'";
                                AppDataController.getInstance(SyncDataIncrementalBackgroundService.this).
                                        insertIntoCompositionListInClusterForm(q1);
                            }
                        }

                        // Both branches require the incremental type, so any other call type
                        // leaves the cursor unchanged and makes no further call.
                        if (responseByCloudDataModel.isNext_page_flag() && callLimitType.equals(ConstantUtils.INCREMENTAL)) {
                            callSyncCloudDataAsync(ConstantUtils.INCREMENTAL, String.valueOf(pref.getInt(ConstantUtils.PREF_PAGE_COUNT_NEXT_INCREMENTAL, 0)));
                            // Example: with the stored next cursor at 3, page 3 is requested, the
                            // current cursor becomes 3 and the next cursor 4. The request uses the
                            // value read before this update.
                            prefEditor.putInt(ConstantUtils.PREF_PAGE_COUNT_INCREMENTAL, pref.getInt(ConstantUtils.PREF_PAGE_COUNT_NEXT_INCREMENTAL, 0));
                            prefEditor.putInt(ConstantUtils.PREF_PAGE_COUNT_NEXT_INCREMENTAL, pref.getInt(ConstantUtils.PREF_PAGE_COUNT_NEXT_INCREMENTAL, 0) + 1);
                            prefEditor.apply();
                        } else if (!responseByCloudDataModel.isNext_page_flag() && callLimitType.equals(ConstantUtils.INCREMENTAL)) {
                            ++numOfCallSuccess;
                            // The final page resets the cursor to current 0 and next 1 and marks
                            // the incremental call done, so the next start begins at page 1.
                            prefEditor.putInt(ConstantUtils.PREF_PAGE_COUNT_INCREMENTAL, 0);
                            prefEditor.putInt(ConstantUtils.PREF_PAGE_COUNT_NEXT_INCREMENTAL, 1);
                            prefEditor.putBoolean(ConstantUtils.IS_INCREMENTAL_CALL_DONE, true);
                            prefEditor.apply();
                            checkIfAllApiExecuted();
                        }
                    }
                });
                thread.start();
            }
        }
        else if (asynTaskData.getAsynTaskName().equals(UpdateLastSyncAsynctask.class.getName())) {
            response = (Response) asynTaskData.getData();
            // Any status other than 200 leaves the service running.
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                stopSelf();
            }
        }
    }

    private void callUpdateLastSyncAsync() {
        // Sends the device id, and the reply returns through the last-sync branch of
        // onAsynTaskFinished.
        updateLastSyncAsynctask = new UpdateLastSyncAsynctask(SyncDataIncrementalBackgroundService.this);
        updateLastSyncAsynctask.setOnAsynTaskFinishedListener(SyncDataIncrementalBackgroundService.this);
        updateLastSyncAsynctask.execute(deviceUUid);
    }

    private void checkIfAllApiExecuted() {
        // Runs only when the counter is exactly 1, so a second final page in the same start
        // neither clears rows nor reports the sync again. Rows flagged as deleted are removed
        // before the last-sync update is sent.
        if (numOfCallSuccess == 1 && callLimitType.equals(ConstantUtils.INCREMENTAL)) {
            AppDataController.getInstance(SyncDataIncrementalBackgroundService.this)
                    .clearDrugDataWhereDeleteFlagActive();
            callUpdateLastSyncAsync();
        }
    }
}
