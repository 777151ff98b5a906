package com.evlevan.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import com.durgsearch.app.R;
import com.evlevan.activity.LaunchActivity;
import com.evlevan.activity.SearchActivity;
import com.evlevan.database.AppDataController;
import com.evlevan.service.SyncDataCompleteService;
import com.evlevan.stub.DrugWebService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The app's start (not a test; see the README): the web service stand-in on stubs/server/data, then
 * the app in its host from the launcher's intent, with the activities and services it asks for
 * started as it asks, until the search screen is up and the complete sync has reported. It prints
 * each screen reached and what the search screen holds, and saves target/search-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private Activity screen;
    private final List<Service> services = new ArrayList<>();

    @Test
    public void run() throws Exception {
        Device.boot();
        // Three rows per page of a sync answer, so a complete sync of more than three drug rows
        // takes several requests.
        DrugWebService server = Device.startServer(Paths.get("stubs/server/data"), 3);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the launch activity through create, start and resume, as the launcher
        // would.
        screen = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        // The result is ignored: if 400 rounds pass without the condition holding, the run goes on
        // with whatever screen is up.
        Device.runUntil(() -> {
            actForTheHost();
            // The instanceof check comes first, so && keeps the view lookups below from running
            // until screen is a SearchActivity.
            return screen instanceof SearchActivity && completeSyncReported() && showsBanner()
                    && screen.findViewById(R.id.syncing_data).getVisibility() == View.GONE;
        });
        // Stopped before the report, so nothing below can reach the service; the report shows only
        // what the app already holds.
        server.stop();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS); // the banner's fade-in

        System.out.println("Search screen holds:");
        System.out.println("  title: " + text(R.id.toolbar_title));
        System.out.println("  " + text(R.id.contactUsCallTxtView));
        System.out.println("  " + text(R.id.contactUsEmailTxtView));
        System.out.println("  " + text(R.id.viewFullAdText));
        System.out.println("  sync loader shown: " + (screen.findViewById(R.id.syncing_data).getVisibility() == View.VISIBLE));
        System.out.println("  banner loaded: " + showsBanner());
        // The controller's static instance was cleared by Device.boot at the start of the run.
        System.out.println("  brands to suggest: " + AppDataController.getInstance(screen).getDrugBrandsList());

        View root = screen.getWindow().getDecorView();
        // The decor view's laid-out size sets the bitmap's size; a width or height of zero would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // With GraphicsMode NATIVE this renders real pixels of the whole window into the bitmap.
        root.draw(new Canvas(bitmap));
        // Relative to the working directory; if the target folder does not exist, FileOutputStream
        // throws FileNotFoundException.
        File png = new File("target/search-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /** The host's part: start what the app asked for. */
    private void actForTheHost() {
        // Each round starts at most one pending activity and one pending service; further requests
        // wait for later rounds, in the order the app made them.
        Activity next = Device.startNextActivity();
        if (next != null) {
            // The earlier screen is not finished here; screen just moves on to the newest
            // activity.
            screen = next;
            System.out.println("Screen: " + screen.getClass().getSimpleName());
        }
        Service service = Device.startNextService();
        if (service != null) {
            services.add(service);
            System.out.println("Service started: " + service.getClass().getSimpleName());
        }
    }

    private boolean completeSyncReported() {
        for (Service service : services) {
            // True once the service has called stopSelf, which the run takes as the complete sync
            // having reported.
            if (service instanceof SyncDataCompleteService && shadowOf(service).isStoppedBySelf()) {
                return true;
            }
        }
        return false;
    }

    private boolean showsBanner() {
        // The child the switcher shows now; a loaded banner needs its drawable to be a bitmap
        // other than the placeholder.
        View banner = ((ImageSwitcher) screen.findViewById(R.id.slideImages)).getCurrentView();
        return Device.isLoadedBanner(((ImageView) banner).getDrawable());
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
