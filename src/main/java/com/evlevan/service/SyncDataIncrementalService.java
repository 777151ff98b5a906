/*
 * Pulls incremental drug data from a cloud endpoint page by page, merges it into the local
 * database, reports the sync and stops itself, while also raising a loader flag in preferences.
 * onStartCommand checks the stored install id against ANDROID_ID and the intent's call type before
 * the first SyncCloudDataAsynctask starts. onAsynTaskFinished handles both task types by class
 * name, writes each page on a worker thread, rebuilds the brand and composition tables and asks
 * for the next page, with preferences holding the page cursor. The loader flag is set after the
 * second non-final page, or at the end when fewer came. After the final page, flagged rows are
 * cleared and a last-sync call is made whose HTTP 200 reply stops the service.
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

public class SyncDataIncrementalService extends Service implements OnAsynTaskFinishedListener {

    private static final String TAG = SyncDataIncrementalService.class.getName();
    /**
     * A new task is made for each page request, because an AsyncTask instance can be executed only
     * once.
     */
    private SyncCloudDataAsynctask syncCloudDataAsynctask;
    /**
     * Holds the latest page result; each callback overwrites it, and the worker thread started by
     * that callback reads it.
     */
    private ResponseByCloudDataModel responseByCloudDataModel;
    private String deviceUUid;
    private SharedPreferences pref;
    private SharedPreferences.Editor prefEditor;
    /**
     * Set from the intent extra; a null intent leaves the value from an earlier start, which is
     * the empty string in a fresh instance.
     */
    private String callLimitType = "";
    /**
     * Counts final-page responses in the current start and is reset on every start.
     */
    private int numOfCallSuccess;
    /**
     * Counts non-final pages and drives IS_LOADER_BEING_GONE. It is not reset in onStartCommand,
     * so it keeps counting across starts of the same instance.
     */
    private int numOfIncrementalCallSuccess;
    private Response response;
    private UpdateLastSyncAsynctask updateLastSyncAsynctask;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // The editor is shared by the page worker threads, which each finish with apply.
        pref = getSharedPreferences(ConstantUtils.PREFERENCE, Context.MODE_PRIVATE);
        prefEditor = pref.edit();
        // A service still alive from an earlier sync counts this run's last page afresh.
        numOfCallSuccess = 0;
        try {
            // Only getPackageInfo can throw here, and then no worker starts. The install time is
            // only logged.
            long timestamp = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).firstInstallTime;
            // ANDROID_ID must equal the stored INSTALL_UUID_KEY before any request, and it is sent
            // with both tasks.
            String uuid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            Log.i(TAG, uuid + ":" + timestamp);
            deviceUUid = uuid;

            // The intent is read and the first request made on a new thread, so onStartCommand
            // returns at once.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (intent != null) {
                        callLimitType = intent.getStringExtra(ConstantUtils.CALL_LIMIT_TYPE);
                    }
                    // A request is made only when the saved id matches, the type is non-null and
                    // incremental, and a network is reported; otherwise the service stays started.
                    if (pref.getString(ConstantUtils.INSTALL_UUID_KEY, "").equals(deviceUUid) && callLimitType != null) {
                        if (callLimitType.equals(ConstantUtils.INCREMENTAL)) {
                            if (ConnectivityController.isNetworkAvailable(SyncDataIncrementalService.this)) {
                                // With no cursor stored this asks for page "0"; after a finished
                                // sync the cursor is 1.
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
        // If the process is killed while still started, the system restarts the service with this
        // same intent.
        return START_REDELIVER_INTENT;
    }

    /**
     * Arguments go to the task as device id, call type and page string, and the result returns
     * through onAsynTaskFinished.
     */
    private void callSyncCloudDataAsync(String callLimitType, String pageCount) {
        syncCloudDataAsynctask = new SyncCloudDataAsynctask(SyncDataIncrementalService.this);
        syncCloudDataAsynctask.setOnAsynTaskFinishedListener(SyncDataIncrementalService.this);
        syncCloudDataAsynctask.execute(deviceUUid, callLimitType, pageCount);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onAsynTaskFinished(AsynTaskData asynTaskData) {
        // A null page result ends the flow without stopping the service.
        if (asynTaskData.getAsynTaskName().equals(SyncCloudDataAsynctask.class.getName())) {
            responseByCloudDataModel = (ResponseByCloudDataModel) asynTaskData.getData();
            if (responseByCloudDataModel != null) {
                // Each page's database work runs on its own thread, and the next request is made
                // only after this page is written.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // call here functions to process responseModel Data
                        Log.i(TAG, "Cloud data is received");
                            if (responseByCloudDataModel.getDrug_info() != null) {
                        if (responseByCloudDataModel.getDrug_info().size() > 0) {

                            // Rows are written in batches of 500, each batch as one INSERT ... UNION ALL statement
                            for (int i = 0; i < responseByCloudDataModel.getDrug_info().size(); i = i + 500) {
                                // For 1203 rows, i is 0, 500 and 1000, so the statements hold 500,
                                // 500 and 203 rows.
                                DrugInfoModel drugInfoModel = responseByCloudDataModel.getDrug_info().get(i);

                                // An empty or null mrp is stored as "N.A." on the model before
                                // quoting.
                                if (drugInfoModel.getMrp() == null || drugInfoModel.getMrp().isEmpty())
                                    drugInfoModel.setMrp("N.A.");

                                // Column aliases appear only in this first SELECT; later UNION ALL
                                // rows are positional and must keep this order. Quotes are doubled
                                // to keep each value one literal, every field but mrp must be
                                // non-null for replaceAll, and OR REPLACE lets a row that clashes
                                // on a unique key overwrite the stored one.
                                String q = "INSERT OR REPLACE INTO drug_data SELECT '" + drugInfoModel.getDrug_id().replaceAll("'", "''") + "'" + " AS 'drug_id', '"
                                        + drugInfoModel.getName().replaceAll("'", "''") + "'" + " AS 'name', '"
                                        + drugInfoModel.getComposition().replaceAll("'", "''") + "'" + " AS 'composition', '"
                                        + drugInfoModel.getPacking().replaceAll("'", "''") + "'" + " AS 'packing', '"
                                        + drugInfoModel.getMrp().replaceAll("'", "''") + "'" + " AS 'mrp' , '"
                                        + drugInfoModel.getCompany().replaceAll("'", "''") + "'" + " AS 'company', '"
                                        + drugInfoModel.getDrug_group().replaceAll("'", "''") + "'" + " AS 'drug_group', '"
                                        + drugInfoModel.getDelete_flag().replaceAll("'", "''") + "'" + " AS 'delete_flag'";

                                Log.i(TAG, q);

                                // j covers up to 499 following rows, and the size check stops at
                                // the list end.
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

                                AppDataController.getInstance(SyncDataIncrementalService.this).
                                        insertIntoDrugInfoListInClusterForm(q);
                            }

                            // Brands are rebuilt from every non-deleted name in drug_data, not
                            // only this page.
                            AppDataController.getInstance(SyncDataIncrementalService.this).clearBrandNameList();
                            String q = "INSERT INTO brand SELECT DISTINCT name FROM drug_data WHERE delete_flag = '0'";
                            AppDataController.getInstance(SyncDataIncrementalService.this).
                                    insertIntoBrandNameListInClusterForm(q);

                            BrandNameDao.getInstance(SyncDataIncrementalService.this).getBrandList();

                            // Compositions are rebuilt the same way.
                            AppDataController.getInstance(SyncDataIncrementalService.this).clearCompositionList();
                            String q1 = "INSERT INTO composition SELECT DISTINCT composition FROM drug_data WHERE delete_flag = '0'";
                            AppDataController.getInstance(SyncDataIncrementalService.this).
                                    insertIntoCompositionListInClusterForm(q1);
                        }
                    }

                        if (responseByCloudDataModel.isNext_page_flag() && callLimitType.equals(ConstantUtils.INCREMENTAL)) {
                            // The request is made with the cursor read before it is advanced
                            // below.
                            callSyncCloudDataAsync(ConstantUtils.INCREMENTAL, String.valueOf(pref.getInt(ConstantUtils.PREF_PAGE_COUNT_NEXT_INCREMENTAL, 0)));
                            ++numOfIncrementalCallSuccess;
                            prefEditor.putInt(ConstantUtils.PREF_PAGE_COUNT_INCREMENTAL, pref.getInt(ConstantUtils.PREF_PAGE_COUNT_NEXT_INCREMENTAL, 0));

                            // Example: stored next cursor 3 requests page 3, stores current 3 and
                            // next 4.
                            int iCount = pref.getInt(ConstantUtils.PREF_PAGE_COUNT_NEXT_INCREMENTAL, 0);

                            // With four pages, three flagged as next, the flag is set after the
                            // second flagged page.
                            if (numOfIncrementalCallSuccess == 2) prefEditor.putBoolean(ConstantUtils.IS_LOADER_BEING_GONE, true);

                            prefEditor.putInt(ConstantUtils.PREF_PAGE_COUNT_NEXT_INCREMENTAL, ++iCount);
                            prefEditor.apply();
                        } else if (!responseByCloudDataModel.isNext_page_flag() && callLimitType.equals(ConstantUtils.INCREMENTAL)) {
                            ++numOfCallSuccess;
                                // With a single page, or two, the flag is set only here at the
                                // end.
                                if (numOfIncrementalCallSuccess < 2) {
                                    prefEditor.putBoolean(ConstantUtils.IS_LOADER_BEING_GONE, true);
                                }
                            // The cursor resets to current 0 and next 1, so the next sync starts
                            // at page 1, and the incremental call is marked done.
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
            // Other status codes leave the service running.
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                stopSelf();
            }
        }
    }

    private void callUpdateLastSyncAsync() {
        // Sends the device id, and the reply comes back through the last-sync branch above.
        updateLastSyncAsynctask = new UpdateLastSyncAsynctask(SyncDataIncrementalService.this);
        updateLastSyncAsynctask.setOnAsynTaskFinishedListener(SyncDataIncrementalService.this);
        updateLastSyncAsynctask.execute(deviceUUid);
    }

    private void checkIfAllApiExecuted() {
        // Runs only when the counter is exactly 1, so deleted-flag rows are cleared and the last
        // sync reported once per start, in that order.
        if (numOfCallSuccess == 1 && callLimitType.equals(ConstantUtils.INCREMENTAL)) {
            AppDataController.getInstance(SyncDataIncrementalService.this)
                    .clearDrugDataWhereDeleteFlagActive();
            callUpdateLastSyncAsync();
        }
    }
}
