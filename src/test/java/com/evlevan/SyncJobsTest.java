/*
 * Runs the launch, the sync services, the daily alarm and the banner rotation against a
 * DrugWebService that serves a writable copy of its data in pages of 3 rows. Tests edit that
 * copy's drugs.txt and ads.txt between steps to make rows appear, change or vanish, or to make the
 * service answer with a failure. Started activities and services are taken from Robolectric's
 * queues in the order a device would run them. runNextService waits until a service stops itself,
 * and the assertions then read the stored rows, the drugSearchPreference values and the scheduled
 * alarms.
 */
package com.evlevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.durgsearch.app.R;
import com.evlevan.activity.LaunchActivity;
import com.evlevan.activity.SearchActivity;
import com.evlevan.activity.SearchResultActivity;
import com.evlevan.dao.DrugDataDao;
import com.evlevan.database.AppDataController;
import com.evlevan.host.Device;
import com.evlevan.model.DrugInfoModel;
import com.evlevan.receiver.AlarmReceiver;
import com.evlevan.service.SyncDataCompleteService;
import com.evlevan.service.SyncDataIncrementalBackgroundService;
import com.evlevan.service.SyncDataIncrementalService;
import com.evlevan.stub.DrugWebService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/** The sync jobs, from their starts, against the web service stand-in with a page size of 3. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {

    private Context app;
    private Path serverData;
    private DrugWebService server;
    private SharedPreferences pref;
    private AppDataController data;

    @Before
    public void setUp() throws Exception {
        Device.boot();
        app = RuntimeEnvironment.getApplication();
        // Each test gets a fresh copy, so files rewritten by one test don't carry into the next.
        serverData = Device.copyServerData();
        // A page size of 3 makes the sync fetch its rows over several pages.
        server = Device.startServer(serverData, 3);
        pref = app.getSharedPreferences("drugSearchPreference", Context.MODE_PRIVATE);
        data = AppDataController.getInstance(app);
    }

    @After
    public void tearDown() throws Exception {
        // Stops the server after each test, whatever the result.
        server.stop();
    }

    /**
     * Builds the launch screen and waits until it finishes on its own.
     */
    private LaunchActivity launch() throws InterruptedException {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertTrue(Device.runUntil(launch::isFinishing));
        return launch;
    }

    /**
     * Starts the next queued service, checks its class and waits until it calls stopSelf, so its
     * work is over before the assertions run.
     */
    private Service runNextService(Class<? extends Service> expected) throws InterruptedException {
        Service service = Device.startNextService();
        assertEquals(expected, service.getClass());
        assertTrue(Device.runUntil(() -> shadowOf(service).isStoppedBySelf()));
        return service;
    }

    /**
     * The launch queues the search screen and the complete sync, and the screen is started first
     * to keep that order before the service runs.
     */
    private void firstLaunchAndCompleteSync() throws InterruptedException {
        launch();
        Device.startNextActivity();
        runNextService(SyncDataCompleteService.class);
    }

    /** Rewrites a drug of the stand-in's list as changed a minute from now. */
    private void changeDrugOnServer(String oldLine, String newFields) throws Exception {
        Path drugs = serverData.resolve("drugs.txt");
        String changed = Instant.now().plus(Duration.ofMinutes(1)) + "|" + newFields;
        String text = new String(Files.readAllBytes(drugs), StandardCharsets.UTF_8);
        text = oldLine == null ? text + changed + "\n" : text.replace(oldLine, changed);
        Files.write(drugs, text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void firstLaunchStoresThePartialListAndTheAdsThenStartsTheCompleteSyncAndSearch() throws Exception {
        // The first launch stores only the first page of three rows, before the complete sync
        // takes over the rest.
        launch();
        assertEquals(new HashSet<>(Arrays.asList("Dolo 650", "Crocin Advance", "Azithral 500")),
                new HashSet<>(data.getDrugBrandsList()));
        assertEquals(Arrays.asList("Paracetamol 500mg", "Paracetamol 650mg"), data.getListSearchedByCompositionText("para"));
        assertEquals(2, data.getBannerList().size());
        assertEquals(2, data.getBrandInItList("A").size());
        // installUuidKey takes the device's id on the first launch.
        assertEquals(Device.DEVICE_ID, pref.getString("installUuidKey", ""));
        // app 1 marks the first launch, and a later launch sets it to 2.
        assertEquals(1, pref.getInt("app", 0));
        assertEquals(SyncDataCompleteService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertTrue(Device.startNextActivity() instanceof SearchActivity);
    }

    @Test
    public void completeSyncPagesThroughAllRowsDropsDeletedOnesReportsAndSetsTheDailyAlarm() throws Exception {
        Files.write(serverData.resolve("ads.txt"), "brand|B|Becosules|\n".getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.APPEND); // a brand with no image, which is not stored
        firstLaunchAndCompleteSync();
        // Pages 1 to 3 were fetched.
        assertEquals(3, pref.getInt("pageCountComplete", 0));
        List<DrugInfoModel> rows = DrugDataDao.getInstance(app).getDrugInfoList();
        // Six rows stay once deleted rows are dropped, and the brand list holds exactly their
        // names.
        assertEquals(6, rows.size());
        assertEquals(new HashSet<>(data.getDrugBrandsList()), rows.stream().map(DrugInfoModel::getName).collect(Collectors.toSet()));
        assertEquals(Arrays.asList("Dolo 650"), data.getSearchedListByBrandsList("dolo"));
        assertEquals("N.A.", data.searchRowByBrandName("Calpol 500").get(0).getMrp());
        assertTrue(pref.getBoolean("isCompleteCallDone", false));
        assertTrue(pref.getBoolean("isLoaderBeingGone", false));
        // After the complete sync, the incremental sync starts again from page 1.
        assertEquals(1, pref.getInt("pageCountNextIncremental", 0));
        assertTrue(pref.getBoolean("alarmSet", false));
        // The daily alarm is set for hour 6 and repeats every day.
        assertEquals(6, pref.getInt("alarmHour", 0));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.getNextScheduledAlarm().getIntervalMs());
    }

    @Test
    public void laterLaunchBeforeTheCompleteSyncIsDoneRestartsItFromTheStoredPage() throws Exception {
        launch();
        Device.startNextActivity();
        // Takes the queued complete sync off the queue without running it, as if the app died
        // before it ran.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        pref.edit().putInt("pageCountComplete", 2).apply(); // page 2 was under way when the app was killed

        LaunchActivity later = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The launch copies the stored page into pageCountNextComplete for the restarted sync.
        assertEquals(2, pref.getInt("pageCountNextComplete", 0));
        // Rather than waiting on network calls, this launch only waits out its 2-second splash
        // before moving on.
        assertFalse(later.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(later.isFinishing());
        assertTrue(Device.startNextActivity() instanceof SearchActivity);
        runNextService(SyncDataCompleteService.class);
        // The restarted sync runs from page 2 to page 3 and completes.
        assertEquals(3, pref.getInt("pageCountComplete", 0));
        assertTrue(pref.getBoolean("isCompleteCallDone", false));
    }

    @Test
    public void laterLaunchAfterTheCompleteSyncReplacesTheAdsAndSyncsWhatChangedSinceTheLastSync() throws Exception {
        firstLaunchAndCompleteSync();
        // Overwrites the ads with a single banner line, which drops the old banners and brands.
        Files.write(serverData.resolve("ads.txt"), "banner|banner_green.png\n".getBytes(StandardCharsets.UTF_8));
        // Adds row 8 and re-flags row 5 as deleted, both dated after the complete sync.
        changeDrugOnServer(null, "8|Zerodol P|Aceclofenac 100mg + Paracetamol 325mg|10 Tablets|62.00|Ipca|Analgesic|0");
        changeDrugOnServer("2026-01-05T08:00:00Z|5|Pan 40|Pantoprazole 40mg|15 Tablets|155.00|Alkem|Antacid|0",
                "5|Pan 40|Pantoprazole 40mg|15 Tablets|155.00|Alkem|Antacid|1");

        launch();
        // The later launch replaces the banners outright, and the stored value is the full image
        // address built from the file name.
        assertEquals(Collections.singletonList("http://www.sample-host.example/images/banner_green.png"), data.getBannerList());
        assertTrue(Device.startNextActivity() instanceof SearchActivity);
        assertEquals(2, pref.getInt("app", 0));
        // A later launch runs the incremental sync, which adds row 8 and removes row 5 from the
        // brand list and from the rows.
        runNextService(SyncDataIncrementalService.class);
        assertEquals(Arrays.asList("Zerodol P"), data.getSearchedListByBrandsList("zero"));
        assertTrue(data.getSearchedListByBrandsList("pan").isEmpty());
        assertTrue(data.searchRowByBrandName("Pan 40").isEmpty());
        assertEquals(1, pref.getInt("pageCountNextIncremental", 0));
        assertTrue(pref.getBoolean("isIncrementalCallDone", false));
    }

    @Test
    public void dailyAlarmRunsTheIncrementalSyncUnlessTheCompleteSyncIsRunning() throws Exception {
        firstLaunchAndCompleteSync();
        changeDrugOnServer(null, "8|Zerodol P|Aceclofenac 100mg + Paracetamol 325mg|10 Tablets|62.00|Ipca|Analgesic|0");
        // A RunningServiceInfo naming the complete sync service makes it look running to the
        // ActivityManager.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, SyncDataCompleteService.class);
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setServices(Collections.singletonList(running));
        PendingIntent dailyAlarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().operation;
        // The alarm finds the complete sync running and starts nothing.
        dailyAlarm.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

        // With no services running, the same alarm starts the background incremental sync.
        shadowOf(activityManager).setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
        dailyAlarm.send();
        shadowOf(Looper.getMainLooper()).idle();
        runNextService(SyncDataIncrementalBackgroundService.class);
        assertEquals(Arrays.asList("Zerodol P"), data.getSearchedListByBrandsList("zero"));
        assertTrue(pref.getBoolean("isIncrementalCallDone", false));
    }

    @Test
    public void bootPutsTheDailyAlarmBackOnlyWhenOneWasSet() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Without alarmSet in the preferences, boot schedules nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alarms.getNextScheduledAlarm());

        // With alarmSet and a stored time, boot reschedules the daily alarm aimed at
        // AlarmReceiver.
        pref.edit().putBoolean("alarmSet", true).putInt("alarmHour", 6).putInt("alarmMinute", 0).apply();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    /**
     * The two banner colours that pixel (0,0) is compared against.
     */
    private static final int BLUE_BANNER = 0xFF1E88E5;
    private static final int GREEN_BANNER = 0xFF43A047;

    /** The colour of the banner shown, read off its bitmap (the stand-in's banners are solid). */
    private static int shownColour(ImageSwitcher switcher) {
        View current = switcher.getCurrentView();
        Drawable drawable = current instanceof ImageView ? ((ImageView) current).getDrawable() : null;
        // Returns 0 when nothing or no bitmap is shown, which matches neither banner colour.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0) : 0;
    }

    private static boolean showsABanner(ImageSwitcher switcher) {
        return shownColour(switcher) == BLUE_BANNER || shownColour(switcher) == GREEN_BANNER;
    }

    /**
     * Native graphics decode real bitmaps, so the pixel colours can be read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bannersAreLoadedFromTheServiceAndShownInTurn() throws Exception {
        launch();
        ActivityController<SearchActivity> searchScreen = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        SearchActivity search = searchScreen.get();
        ImageSwitcher searchBanner = (ImageSwitcher) search.findViewById(R.id.slideImages);
        // A short idle lets the screen post its first banner load.
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        assertTrue(Device.runUntil(() -> showsABanner(searchBanner)));
        // Whichever banner shows first, the other one must follow.
        int other = shownColour(searchBanner) == BLUE_BANNER ? GREEN_BANNER : BLUE_BANNER;
        // Five seconds of looper time let the rotation bring up the other banner.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertTrue(Device.runUntil(() -> shownColour(searchBanner) == other));

        // The results screen shows the same banners in its own switcher.
        ActivityController<SearchResultActivity> resultScreen = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent(app, SearchResultActivity.class).putExtra("Query Text", "Dolo")).setup();
        ImageSwitcher resultBanner = (ImageSwitcher) resultScreen.get().findViewById(R.id.slideImages);
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        assertTrue(Device.runUntil(() -> showsABanner(resultBanner)));

        searchScreen.pause().stop().destroy();
        resultScreen.pause().stop().destroy();
        View searchShown = searchBanner.getCurrentView();
        View resultShown = resultBanner.getCurrentView();
        // Six seconds, more than one rotation step, pass after both screens are destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        assertSame(searchShown, searchBanner.getCurrentView()); // the rotation ends with the screen
        assertSame(resultShown, resultBanner.getCurrentView());
    }

    @Test
    public void withNoNetworkTheFirstLaunchGoesOnToSearchAfterTheSplashAndStoresNothing() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, ConnectivityController reports none.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertFalse(launch.isFinishing());
        // Without a network, the launch only waits out its 2-second splash.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(launch.isFinishing());
        assertTrue(Device.startNextActivity() instanceof SearchActivity);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals("", pref.getString("installUuidKey", ""));
        assertTrue(data.getDrugBrandsList().isEmpty());
    }

    @Test
    public void aServiceAnswerOtherThan200StoresNothingAndTheLaunchGoesOn() throws Exception {
        // Without these files, the service answers other than 200 for drugs and ads.
        Files.delete(serverData.resolve("drugs.txt"));
        Files.delete(serverData.resolve("ads.txt"));
        launch();
        assertTrue(data.getDrugBrandsList().isEmpty());
        assertTrue(data.getBannerList().isEmpty());
        // The install id is still saved, and the complete sync is still started.
        assertEquals(Device.DEVICE_ID, pref.getString("installUuidKey", ""));
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertTrue(Device.startNextActivity() instanceof SearchActivity);
    }
}
