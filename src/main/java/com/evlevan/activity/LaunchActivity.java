/*
 * Decides, on each launch, what startup work runs before the search screen opens. The choice
 * depends on whether a stored install key matches this device's ANDROID_ID and whether a
 * complete-sync flag is set. On a mismatch it starts a partial cloud sync and an advertisement
 * fetch. Both callbacks land in onAsynTaskFinished, which writes drug rows in batched statements,
 * rebuilds the brand and composition tables and stores banners and brands; after the second
 * callback it saves the install key and starts the complete sync service. On a match with the flag
 * unset it restarts that service, and with the flag set it fetches new advertisements and starts
 * the incremental sync service. Each branch leaves through goToSearchActivity, either after a 2000
 * ms delay or from a task callback.
 */
package com.evlevan.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.evlevan.asynctask.GetAdvertisementsAsynctask;
import com.evlevan.asynctask.GetNewAdvertisementsAsynctask;
import com.evlevan.asynctask.SyncCloudDataAsynctask;
import com.evlevan.database.AppDataController;
import com.evlevan.database.DBHelperClass;
import com.evlevan.listener.OnAsynTaskFinishedListener;
import com.evlevan.model.DrugInfoModel;
import com.evlevan.response.AsynTaskData;
import com.evlevan.response.ResponseByAdvertisement;
import com.evlevan.response.ResponseByCloudDataModel;
import com.evlevan.service.SyncDataCompleteService;
import com.evlevan.service.SyncDataIncrementalService;
import com.evlevan.utils.ConnectivityController;
import com.evlevan.utils.ConstantUtils;
import com.durgsearch.app.R;
import com.flurry.android.FlurryAgent;

public class LaunchActivity extends AppCompatActivity implements OnAsynTaskFinishedListener{

    private static final String TAG = LaunchActivity.class.getName();

    /**
     * Delay in milliseconds before the delayed paths open the search screen; 2000 gives the splash
     * two seconds.
     */
    private final int SPLASH_DISPLAY_LENGTH = 2000;


    /**
     * Counts callbacks from the partial cloud sync and the first advertisement fetch, whatever
     * data they carry. Reaching 2 means both have reported and triggers the first-install
     * completion step; the new-advertisement callback never changes it.
     */
    private int numOfCallSuccess = 0;

    private SyncCloudDataAsynctask syncCloudDataAsynctask;

    private GetAdvertisementsAsynctask getAdvertisementsAsynctask;

    private GetNewAdvertisementsAsynctask getNewAdvertisementsAsynctask;

    private ResponseByCloudDataModel responseByCloudDataModel;

    /**
     * Shared by both advertisement callbacks, each of which overwrites it with its own result.
     */
    private ResponseByAdvertisement responseByAdvertisement;

    /**
     * This device's ANDROID_ID. It is compared with the stored install key to pick the launch
     * branch and is passed as the first argument of the partial sync.
     */
    private String deviceUUid;

    private ProgressBar progressBar;

    /**
     * Obtained once in onCreate and reused by every branch and callback; each group of writes ends
     * with apply(), which saves asynchronously.
     */
    private SharedPreferences.Editor prefEditor;
    private SharedPreferences pref;


    /** Called when the activity is first created. */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_launch);
        pref = getSharedPreferences(ConstantUtils.PREFERENCE, Context.MODE_PRIVATE);
        prefEditor = pref.edit();

        progressBar = (ProgressBar) findViewById(R.id.loading);
        String andId = "";

        try {
            // The package lookup is the call that can throw NameNotFoundException; the install
            // time it returns is only logged.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            long firstInstallTime = packageInfo.firstInstallTime;
            andId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            Log.i(TAG, andId + ":" + firstInstallTime);
            // If the lookup throws, this line is skipped and deviceUUid stays null. The stored key
            // then never equals it, so the first-launch branch runs.
            deviceUUid = andId;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        DBHelperClass myDbHelper;


        myDbHelper = DBHelperClass.getInstance(this);
        // The database is opened only when getInstance returns non-null, and the writable database
        // is requested before openDataBase is called.
        if (myDbHelper != null) {
            myDbHelper.getWritableDatabase();
            DBHelperClass.openDataBase();
        }

        // This is the first-launch path, taken when the stored key differs from this device's
        // ANDROID_ID. Leaving this screen depends on both tasks reporting back. With no network
        // neither task starts, so the search screen follows the splash delay, and installUuidKey
        // is not written.
        if (!pref.getString(ConstantUtils.INSTALL_UUID_KEY, "").equals(deviceUUid)) {
            progressBar.setVisibility(View.VISIBLE);
            // Network is checked separately for each task, so the sync task can start even when
            // the later check for the advertisement task fails.
            if (ConnectivityController.isNetworkAvailable(LaunchActivity.this))
            {
                callSyncCloudDataAsync();
            }
            if (ConnectivityController.isNetworkAvailable(LaunchActivity.this))
            {
                //Advertisement api call
                callGetAdvertisementAsync();
            }else
            {
                // An offline first launch stores launch count 0, the same value the other offline
                // paths store.
                prefEditor.putInt(ConstantUtils.APP_LAUNCH_COUNT, 0).apply();
                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        goToSearchActivity();
                    }
                }, SPLASH_DISPLAY_LENGTH);
            }
        }  else if (pref.getString(ConstantUtils.INSTALL_UUID_KEY, "").equals(deviceUUid)
                && !pref.getBoolean(ConstantUtils.IS_COMPLETE_CALL_DONE, false) )
        {
            if (ConnectivityController.isNetworkAvailable(LaunchActivity.this))
            {
                // Launch count 1 is written whenever the complete sync service is started here,
                // matching the value written when the first install starts it.
                prefEditor.putInt(ConstantUtils.APP_LAUNCH_COUNT, 1);
                int completePageCount = pref.getInt(ConstantUtils.PREF_PAGE_COUNT_COMPLETE, 0);
                // Copies the recorded complete page count into the next-page key. For example, a
                // stored count of 3 gives a next value of 3, instead of the 1 written at first
                // install.
                prefEditor.putInt(ConstantUtils.PREF_PAGE_COUNT_NEXT_COMPLETE, completePageCount);
                prefEditor.apply();
                Intent completeService = new Intent(LaunchActivity.this, SyncDataCompleteService.class).putExtra(ConstantUtils.CALL_LIMIT_TYPE, ConstantUtils.COMPLETE);
                startService(completeService);
            }else
            {
                prefEditor.putInt(ConstantUtils.APP_LAUNCH_COUNT, 0).apply();
            }
            // This branch waits for the splash delay whether online or offline, because nothing it
            // starts calls back into this activity.
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    goToSearchActivity();
                }
            }, SPLASH_DISPLAY_LENGTH);
        } else if (pref.getString(ConstantUtils.INSTALL_UUID_KEY, "").equals(deviceUUid)
                && pref.getBoolean(ConstantUtils.IS_COMPLETE_CALL_DONE, false))
        {
            if (ConnectivityController.isNetworkAvailable(LaunchActivity.this))
            {
                Log.e("incremental", "done");
                // Only this branch uses the new-advertisement task. Its callback opens the search
                // screen, so no delayed navigation is posted when online.
                callGetNewAdvertisementAsync();
                prefEditor.putInt(ConstantUtils.APP_LAUNCH_COUNT, 2);
                // The incremental-done flag is cleared before the incremental service starts.
                prefEditor.putBoolean(ConstantUtils.IS_INCREMENTAL_CALL_DONE, false);
                prefEditor.apply();
                Intent incrementalService = new Intent(LaunchActivity.this, SyncDataIncrementalService.class).putExtra(ConstantUtils.CALL_LIMIT_TYPE, ConstantUtils.INCREMENTAL);
                startService(incrementalService);
            }else
            {
                prefEditor.putInt(ConstantUtils.APP_LAUNCH_COUNT, 0).apply();
                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        goToSearchActivity();
                    }
                }, SPLASH_DISPLAY_LENGTH);
            }
        }

    }

    /**
     * Starts the full advertisement fetch with this activity as listener. Its callback stores
     * banners and brands and counts toward numOfCallSuccess.
     */
    private void callGetAdvertisementAsync()
    {
        //Advertisement api call
        getAdvertisementsAsynctask = new GetAdvertisementsAsynctask(LaunchActivity.this);
        getAdvertisementsAsynctask.setOnAsynTaskFinishedListener(LaunchActivity.this);
        getAdvertisementsAsynctask.execute();
    }

    private void callGetNewAdvertisementAsync()
    {
        //Advertisement api call
        getNewAdvertisementsAsynctask = new GetNewAdvertisementsAsynctask(LaunchActivity.this);
        getNewAdvertisementsAsynctask.setOnAsynTaskFinishedListener(LaunchActivity.this);
        getNewAdvertisementsAsynctask.execute();
    }

    private void callSyncCloudDataAsync()
    {
        syncCloudDataAsynctask = new SyncCloudDataAsynctask(LaunchActivity.this);
        syncCloudDataAsynctask.setOnAsynTaskFinishedListener(LaunchActivity.this);
        // The arguments are the device id, the PARTIAL limit type and "0"; the result comes back
        // through onAsynTaskFinished.
        syncCloudDataAsynctask.execute(deviceUUid, ConstantUtils.PARTIAL, "0");
    }

    @Override
    protected void onStart() {
        // A Flurry session opens on every start and closes in onStop, so each visible period gets
        // one session.
        FlurryAgent.onStartSession(this, ConstantUtils.FLURRY_KEY);
        super.onStart();
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    /**
     * Receives results from all three tasks and tells them apart by comparing the reported task
     * name with each task's class name. A name matching none of them goes straight to the counter
     * check.
     */
    @Override
    public void onAsynTaskFinished(AsynTaskData asynTaskData) {

        if (asynTaskData.getAsynTaskName().equals(SyncCloudDataAsynctask.class.getName()))
        {
            // The cast yields null when the task returned no data, and the counter is still
            // incremented, so a failed sync still counts toward 2.
            responseByCloudDataModel = ((ResponseByCloudDataModel) asynTaskData.getData());
            numOfCallSuccess++;
            if(responseByCloudDataModel != null)
            {
                Log.i(TAG, "Cloud data is received");
                if(responseByCloudDataModel.getDrug_info() != null && responseByCloudDataModel.getDrug_info().size() != 0)
                {
                    // Drugs are written in batches of up to 500 rows per statement. For example,
                    // 1200 items give passes at i = 0, 500 and 1000, covering rows 0–499, 500–999
                    // and 1000–1199: three statements.
                    int bundleLength = 500;
                    for (int i=0; i<responseByCloudDataModel.getDrug_info().size(); i+=bundleLength)
                    {
                        // Each outer pass starts a new statement from item i, whose SELECT names
                        // the eight columns with AS. Rows joined later by UNION ALL take their
                        // column order from it.
                        DrugInfoModel drugInfoModel = responseByCloudDataModel.getDrug_info().get(i);
                        // A missing or empty mrp is stored as "N.A."; the setter changes the list
                        // item itself as well as the row.
                        if ((drugInfoModel.getMrp() == null) || (drugInfoModel.getMrp().isEmpty())) drugInfoModel.setMrp("N.A.");
                        // Single quotes in every value are doubled so they stay inside the SQL
                        // string literal. INSERT OR REPLACE replaces any existing row that
                        // conflicts on a unique key of drug_data. Every field other than mrp is
                        // dereferenced directly, so it must be non-null.
                        String queryStr = "INSERT OR REPLACE INTO drug_data " +
                                "SELECT '" + drugInfoModel.getDrug_id().replaceAll("'", "''") +
                                "' AS 'drug_id', '" + drugInfoModel.getName().replaceAll("'", "''") +
                                "' AS 'name', '" + drugInfoModel.getComposition().replaceAll("'", "''") +
                                "' AS 'composition', '" + drugInfoModel.getPacking().replaceAll("'", "''") +
                                "' AS 'packing', '" + drugInfoModel.getMrp().replaceAll("'", "''") +
                                "' AS 'mrp' , '" + drugInfoModel.getCompany().replaceAll("'", "''") +
                                "' AS 'company', '" + drugInfoModel.getDrug_group().replaceAll("'", "''") +
                                "' AS 'drug_group', '" + drugInfoModel.getDelete_flag().replaceAll("'", "''") +
                                "' AS 'delete_flag'";
                        Log.i(LaunchActivity.class.getName(), queryStr);

                        // Appends up to 499 more rows after item i; the j < size test ends the
                        // last, shorter batch at the list's end.
                        for(int j = i+1; ((j < (i+bundleLength)) && (j < responseByCloudDataModel.getDrug_info().size())); j++)
                        {
                            DrugInfoModel drugInfoModel2 = responseByCloudDataModel.getDrug_info().get(j);
                            if ((drugInfoModel2.getMrp() == null) || (drugInfoModel2.getMrp().isEmpty())) drugInfoModel2.setMrp("N.A.");
                            queryStr += " UNION ALL SELECT '" +
                                        drugInfoModel2.getDrug_id().replaceAll("'", "''") + "', '" +
                                        drugInfoModel2.getName().replaceAll("'", "''") + "', '"+
                                        drugInfoModel2.getComposition().replaceAll("'", "''") + "', '"+
                                        drugInfoModel2.getPacking().replaceAll("'", "''") + "', '"+
                                        drugInfoModel2.getMrp().replaceAll("'", "''") + "', '"+
                                        drugInfoModel2.getCompany().replaceAll("'", "''") + "', '"+
                                        drugInfoModel2.getDrug_group().replaceAll("'", "''") + "', '"+
                                        drugInfoModel2.getDelete_flag().replaceAll("'", "''") + "'";
                        }
                        // One statement is executed per batch, so 1200 items make three calls.
                        AppDataController.getInstance(LaunchActivity.this).insertIntoDrugInfoListInClusterForm(queryStr);
                    }
                    // The brand table is emptied and refilled with each distinct drug name whose
                    // delete_flag is '0', so flagged rows drop out. This rebuild runs only when
                    // the response held at least one drug.
                    AppDataController.getInstance(LaunchActivity.this).clearBrandNameList();
                    String queryStr = "INSERT INTO brand "
                                    + "SELECT DISTINCT name "
                                    + "FROM drug_data "
                                    + "WHERE delete_flag = '0'";
                    AppDataController.getInstance(LaunchActivity.this).insertIntoBrandNameListInClusterForm(queryStr);

                    // The composition table is rebuilt the same way, from distinct compositions of
                    // rows with delete_flag '0'.
                    AppDataController.getInstance(LaunchActivity.this).clearCompositionList();
                    queryStr =  "INSERT INTO composition "
                            + "SELECT DISTINCT composition "
                            + "FROM drug_data "
                            + "WHERE delete_flag = '0'";
                    AppDataController.getInstance(LaunchActivity.this).insertIntoCompositionListInClusterForm(queryStr);
                }
            }
        }else if(asynTaskData.getAsynTaskName().equals(GetAdvertisementsAsynctask.class.getName()))
        {
            responseByAdvertisement = (ResponseByAdvertisement) asynTaskData.getData();
            numOfCallSuccess++;
            if(responseByAdvertisement != null)
            {
                // Banners are replaced only when the new list is non-empty; a null or empty list
                // keeps the stored banners.
                if (responseByAdvertisement.getBanner() != null && responseByAdvertisement.getBanner().size() > 0) {

                    AppDataController.getInstance(LaunchActivity.this).clearBannerList();
                    for (int i = 0; i < responseByAdvertisement.getBanner().size(); i++) {
                        AppDataController.getInstance(LaunchActivity.this).insertIntoBannerList(responseByAdvertisement.getBanner().get(i));
                    }

                }


                // Brands follow the same rule: a null or empty list leaves the stored brands in
                // place.
                if (responseByAdvertisement.getBrands() != null && responseByAdvertisement.getBrands().size() > 0)
                {

                    AppDataController.getInstance(LaunchActivity.this).clearBrandList();
                    for (int i = 0; i < responseByAdvertisement.getBrands().size(); i++)
                    {
                        AppDataController.getInstance(LaunchActivity.this).insertIntoBrandList(responseByAdvertisement.getBrands().get(i));
                    }

                }
            }
        }
        else if(asynTaskData.getAsynTaskName().equals(GetNewAdvertisementsAsynctask.class.getName()))
        {
            // Uses the same storage steps as the first advertisement callback but is not counted.
            // The search screen opens right after, whether or not data arrived.
            responseByAdvertisement = (ResponseByAdvertisement) asynTaskData.getData();
            if(responseByAdvertisement != null)
            {
                if (responseByAdvertisement.getBanner() != null && responseByAdvertisement.getBanner().size() > 0) {

                    AppDataController.getInstance(LaunchActivity.this).clearBannerList();
                    for (int i = 0; i < responseByAdvertisement.getBanner().size(); i++) {
                        AppDataController.getInstance(LaunchActivity.this).insertIntoBannerList(responseByAdvertisement.getBanner().get(i));
                    }

                }


                if (responseByAdvertisement.getBrands() != null && responseByAdvertisement.getBrands().size() > 0)
                {

                    AppDataController.getInstance(LaunchActivity.this).clearBrandList();
                    for (int i = 0; i < responseByAdvertisement.getBrands().size(); i++)
                    {
                        AppDataController.getInstance(LaunchActivity.this).insertIntoBrandList(responseByAdvertisement.getBrands().get(i));
                    }

                }
            }
            goToSearchActivity();
        }
        // Met once both first-launch callbacks have arrived, in either order.
        if(numOfCallSuccess == 2)
        {
            // Saving the key makes later launches take one of the matching branches instead of
            // repeating the first-launch work.
            prefEditor.putString(ConstantUtils.INSTALL_UUID_KEY, deviceUUid).apply();
            progressBar.setVisibility(View.GONE);

            if(ConnectivityController.isNetworkAvailable(LaunchActivity.this)) {

                // Page counters are reset (complete 0 and next 1, incremental 0 and next 1), and
                // the complete service is started only when it is not already running.
                if(!isMyServiceRunning(SyncDataCompleteService.class)) {
                    Log.i(TAG, "Service is not running");
                    prefEditor.putInt(ConstantUtils.APP_LAUNCH_COUNT, 1);
                    prefEditor.putInt(ConstantUtils.PREF_PAGE_COUNT_COMPLETE, 0);
                    prefEditor.putInt(ConstantUtils.PREF_PAGE_COUNT_NEXT_COMPLETE, 1);
                    prefEditor.putInt(ConstantUtils.PREF_PAGE_COUNT_INCREMENTAL, 0);
                    prefEditor.putInt(ConstantUtils.PREF_PAGE_COUNT_NEXT_INCREMENTAL, 1);
                    prefEditor.apply();
                    Intent completeService = new Intent(LaunchActivity.this, SyncDataCompleteService.class).putExtra(ConstantUtils.CALL_LIMIT_TYPE, ConstantUtils.COMPLETE);
                    startService(completeService);
                } else {
                    Log.i(TAG, "Service is running");
                }
            }else
            {
                // Offline at this point, launch count 0 is stored and no service is started.
                prefEditor.putInt(ConstantUtils.APP_LAUNCH_COUNT, 0).apply();

            }
            goToSearchActivity();
        }
    }

    /**
     * finish() removes this screen from the back stack, so pressing Back on the search screen does
     * not return to the splash.
     */
    public void goToSearchActivity()
    {
        Intent mainIntent = new Intent(LaunchActivity.this,SearchActivity.class);
        startActivity(mainIntent);
        finish();
    }

    /**
     * Scans the running services the system reports, up to Integer.MAX_VALUE of them, and matches
     * on the fully qualified class name; it returns false when none match.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
