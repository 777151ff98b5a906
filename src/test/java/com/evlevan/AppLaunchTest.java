/*
 * Runs the first launch with every network call refused, then checks that the launch still
 * finishes, that the app database file is in place, and that each main screen builds its views.
 */
package com.evlevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TabHost;

import com.evlevan.activity.LaunchActivity;
import com.evlevan.activity.SearchActivity;
import com.evlevan.activity.SearchResultActivity;
import com.evlevan.activity.ViewFullAdActivity;
import com.evlevan.activity.WebViewActivity;
import com.evlevan.host.Device;
import com.durgsearch.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {

    @Test
    public void launchWithNoServiceAnsweringCopiesTheDatabaseAndOpensEveryScreen() throws Exception {
        Device.boot();
        // Port 0 binds a free port, and closing the socket at once leaves nothing listening there,
        // so calls sent through this proxy are refused.
        try (ServerSocket closedSoon = new ServerSocket(0)) {
            Device.setProxy(closedSoon.getLocalPort()); // a port of this machine where nothing listens
        }
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertTrue(Device.runUntil(launch::isFinishing));
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("DrugSearchApp.sqlite").exists());

        // The screen the launch starts next must be the search screen.
        Activity search = Device.startNextActivity();
        assertTrue(search instanceof SearchActivity);
        assertNotNull(search.findViewById(R.id.editSearchView));
        assertNotNull(Robolectric.buildActivity(SearchResultActivity.class).setup().get().findViewById(R.id.voidTextView));
        ViewFullAdActivity ads = Robolectric.buildActivity(ViewFullAdActivity.class).setup().get();
        // One tab for each letter of the alphabet.
        assertEquals(26, ((TabHost) ads.findViewById(android.R.id.tabhost)).getTabWidget().getTabCount());
        assertNotNull(Robolectric.buildActivity(WebViewActivity.class).setup().get().findViewById(R.id.webview_layout));
    }
}
