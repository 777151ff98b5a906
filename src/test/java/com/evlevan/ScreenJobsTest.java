/*
 * Drives the search, results, full-ad, disclaimer and contact screens in Robolectric on seven drug
 * rows stored before each test through AppDataController. Row 6 carries delete flag 1, and the
 * brand and composition lists are built only from rows flagged 0, so it never shows in suggestions
 * or results. Helpers type into the search box and wait out the typing pause, read adapters and
 * result rows, build multi-finger touch events and pop the intent started last. Each test then
 * acts on a screen and checks its views or the started intent.
 */
package com.evlevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TabHost;
import android.widget.TextView;

import com.durgsearch.app.R;
import com.evlevan.activity.SearchActivity;
import com.evlevan.activity.SearchResultActivity;
import com.evlevan.activity.ViewFullAdActivity;
import com.evlevan.activity.WebViewActivity;
import com.evlevan.customview.TouchImageView;
import com.evlevan.database.AppDataController;
import com.evlevan.host.Device;
import com.evlevan.model.BrandsModel;
import com.evlevan.model.DrugInfoModel;
import com.evlevan.stub.DrugWebService;
import com.victor.loading.rotate.RotateLoading;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The screen jobs, on drug data, banners and brands stored through the app's own AppDataController. */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {

    private Context app;
    private AppDataController data;

    @Before
    public void setUp() throws Exception {
        Device.boot();
        app = RuntimeEnvironment.getApplication();
        data = AppDataController.getInstance(app);
        // Prices are strings and include one N.A., which the results test expects to be sorted
        // last.
        store("1", "Dolo 650", "Paracetamol 650mg", "30.50", "0");
        store("2", "Dolonex DT", "Piroxicam 20mg", "120.00", "0");
        store("3", "Calpol Dolo", "Paracetamol 650mg", "N.A.", "0");
        store("4", "Crocin Pain Relief", "Paracetamol 650mg", "24.00", "0");
        store("5", "Pacimol Active", "Paracetamol 650mg", "120.00", "0");
        // This is the only deleted row, and its composition with Caffeine occurs in no other row.
        store("6", "Dolo Old", "Paracetamol 650mg + Caffeine 50mg", "10.00", "1");
        store("7", "Saridon", "Propyphenazone 150mg + Paracetamol 250mg", "42.00", "0");
        // The brand and composition lists are rebuilt as the sync code rebuilds them.
        data.clearBrandNameList();
        data.insertIntoBrandNameListInClusterForm("INSERT INTO brand SELECT DISTINCT name FROM drug_data WHERE delete_flag = '0'");
        data.clearCompositionList();
        // DISTINCT collapses the four rows sharing Paracetamol 650mg into one composition entry,
        // and the WHERE keeps row 6 out of both lists.
        data.insertIntoCompositionListInClusterForm("INSERT INTO composition SELECT DISTINCT composition FROM drug_data WHERE delete_flag = '0'");
    }

    /**
     * Every row gets the same packing plus a company and group derived from its id, so id 1 gives
     * Company 1 and Group 1, which the results test reads back.
     */
    private void store(String id, String name, String composition, String mrp, String deleteFlag) {
        DrugInfoModel drug = new DrugInfoModel();
        drug.setDrug_id(id);
        drug.setName(name);
        drug.setComposition(composition);
        drug.setPacking("10 Tablets");
        drug.setMrp(mrp);
        drug.setCompany("Company " + id);
        drug.setDrug_group("Group " + id);
        drug.setDelete_flag(deleteFlag);
        data.insertIntoDrugInfoList(drug);
    }

    /**
     * Copies an adapter's items in order so that a whole suggestion list can be compared at once.
     */
    private static List<String> items(ListAdapter adapter) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add((String) adapter.getItem(i));
        }
        return items;
    }

    /** Types into the search box and waits for the suggestions that follow the typing pause. */
    private static void type(SearchActivity search, String text) throws InterruptedException {
        ((SearchView) search.findViewById(R.id.editSearchView)).setQuery(text, false);
        // 1.6 seconds outlasts the typing pause, and idling the main looper then runs the posted
        // suggestion update.
        Thread.sleep(1600);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pops the next activity intent recorded by the application, so each call sees the next one in
     * turn.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The resource id the drawable was created from, which tells the selected and unselected radio
     * images apart.
     */
    private static int drawableId(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void brandSearchSuggestsMatchingBrandsAfterTheTypingPauseAndOpensTheirResults() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView suggestions = (ListView) search.findViewById(R.id.listSuggestive);
        // The typed text matches the names of rows 1, 2 and 3; row 6 matches too but is deleted,
        // so three suggestions remain.
        type(search, "dolo");
        assertEquals(View.VISIBLE, suggestions.getVisibility());
        assertEquals(Arrays.asList("Dolo 650", "Dolonex DT", "Calpol Dolo"), items(suggestions.getAdapter()));

        // Position 1 picks the second suggestion, whose name goes to the results screen as Query
        // Text with toggle false for a brand search.
        suggestions.performItemClick(null, 1, 1);
        Intent results = nextStarted();
        assertEquals(SearchResultActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("Dolonex DT", results.getStringExtra("Query Text"));
        assertFalse(results.getBooleanExtra("toggle", true));

        // A non-empty query keeps the list shown, and an empty one hides it.
        type(search, "dol");
        assertEquals(View.VISIBLE, suggestions.getVisibility());
        type(search, "");
        assertEquals(View.GONE, suggestions.getVisibility());

        ((SearchView) search.findViewById(R.id.editSearchView)).setQuery("Crocin", true);
        assertEquals("Crocin", nextStarted().getStringExtra("Query Text"));
    }

    @Test
    public void compositionRowSwitchesSuggestionsAndResultsToCompositionsAndBrandRowSwitchesBack() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ImageView brandRadio = (ImageView) search.findViewById(R.id.searchImageBrand);
        ImageView compositionRadio = (ImageView) search.findViewById(R.id.searchImageComposition);
        SearchView box = (SearchView) search.findViewById(R.id.editSearchView);
        ListView suggestions = (ListView) search.findViewById(R.id.listSuggestive);

        // Text is typed first so that switching the search kind has a query to clear.
        box.setQuery("dol", false);
        search.findViewById(R.id.searchRelativeComposition).performClick();
        assertEquals("", box.getQuery().toString());
        assertEquals(R.drawable.radio_btn_selected, drawableId(compositionRadio));
        assertEquals(R.drawable.radio_btn_unselected, drawableId(brandRadio));
        // Three compositions contain the text, but row 6's is deleted, and DISTINCT leaves one
        // entry for rows 1, 3, 4 and 5, so two suggestions remain.
        type(search, "para");
        assertEquals(Arrays.asList("Paracetamol 650mg", "Propyphenazone 150mg + Paracetamol 250mg"), items(suggestions.getAdapter()));
        suggestions.performItemClick(null, 0, 0);
        Intent results = nextStarted();
        assertEquals("Paracetamol 650mg", results.getStringExtra("Query Text"));
        // toggle true marks a composition search for the results screen.
        assertTrue(results.getBooleanExtra("toggle", false));

        // The brand row switches back, and the submit that follows again sends toggle false.
        search.findViewById(R.id.searchRelativeBrand).performClick();
        assertEquals(R.drawable.radio_btn_selected, drawableId(brandRadio));
        type(search, "sari");
        assertEquals(Arrays.asList("Saridon"), items(suggestions.getAdapter()));
        box.setQuery("Saridon", true);
        assertFalse(nextStarted().getBooleanExtra("toggle", true));
    }

    /**
     * Opens the results screen straight from the two extras the search screen would send.
     */
    private static SearchResultActivity results(String query, boolean byComposition) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
                .putExtra("Query Text", query).putExtra("toggle", byComposition);
        return Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
    }

    /**
     * getView with a null convertView inflates each row afresh, so every row of the adapter is
     * read, not only those laid out on screen.
     */
    private static List<String> column(SearchResultActivity results, int id) {
        ListView list = (ListView) results.findViewById(R.id.search_result_listview);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            values.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return values;
    }

    @Test
    public void resultsListMatchingDrugsByBrandOrByCompositionCheapestFirst() {
        // Row 3 has the query later in its name rather than at the start and isn't listed, and row
        // 6 is deleted; rows 1 and 2 follow by price, 30.50 before 120.00.
        SearchResultActivity byBrand = results("Dolo", false);
        assertEquals(Arrays.asList("Dolo 650", "Dolonex DT"), column(byBrand, R.id.brandNameTextValue));
        assertEquals(Arrays.asList("Paracetamol 650mg", "Piroxicam 20mg"), column(byBrand, R.id.formulationTextvalue));
        assertEquals("10 Tablets", column(byBrand, R.id.packingTextValue).get(0));
        assertEquals("30.50", column(byBrand, R.id.mrpTextValue).get(0));
        assertEquals("Company 1", column(byBrand, R.id.companynameTextValue).get(0));
        assertEquals("Group 1", column(byBrand, R.id.groupnameTextValue).get(0));
        assertEquals(View.GONE, byBrand.findViewById(R.id.voidTextView).getVisibility());

        // Rows 1, 3, 4 and 5 share this composition; the order 24.00, 30.50, 120.00 is numeric,
        // since text order would put 120.00 first, and the N.A. row comes last.
        SearchResultActivity byComposition = results("Paracetamol 650mg", true);
        assertEquals(Arrays.asList("Crocin Pain Relief", "Dolo 650", "Pacimol Active", "Calpol Dolo"),
                column(byComposition, R.id.brandNameTextValue));

        // Caffeine occurs only in deleted row 6, so nothing is listed.
        SearchResultActivity deletedOnly = results("Caffeine", true); // after a space, in a deleted drug alone
        assertEquals(View.VISIBLE, deletedOnly.findViewById(R.id.voidTextView).getVisibility());

        SearchResultActivity none = results("Zzz", false);
        assertEquals(0, ((ListView) none.findViewById(R.id.search_result_listview)).getAdapter().getCount());
        assertEquals(View.VISIBLE, none.findViewById(R.id.voidTextView).getVisibility());
    }

    /**
     * Builds an ad brand from its letter, name and image address.
     */
    private static BrandsModel brand(String initial, String name, String url) {
        BrandsModel brand = new BrandsModel();
        brand.setBrand_init(initial);
        brand.setBrand_name(name);
        brand.setBrand_image_url(url);
        return brand;
    }

    /**
     * Builds a MotionEvent with one pointer per x,y pair and ids from 0 upward; the trailing
     * arguments give no meta or button state, precision 1, device 0, and no edge flags, source or
     * flags.
     */
    private static MotionEvent touch(long downTime, int action, float... xy) {
        int pointers = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, pointers, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void fullAdsShowABrandPagerUnderLetterTabsKeptInStepWithZoomableImages() throws Exception {
        // A server runs while the first page loads its image, and it is stopped afterwards.
        DrugWebService server = Device.startServer(Device.copyServerData(), 3);
        String images = "http://www.sample-host.example/images/";
        // Two brands are stored under A and one under D, while B, C and the letters after D have
        // none.
        data.insertIntoBrandList(brand("A", "Azithral 500", images + "brand_azithral.png"));
        data.insertIntoBrandList(brand("A", "Augmentin 625 Duo", images + "brand_augmentin.png"));
        data.insertIntoBrandList(brand("D", "Dolo 650", images + "brand_dolo.png"));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The full-ad link on the search screen starts the ad screen, which is then built from
        // that very intent.
        search.findViewById(R.id.viewFullAdText).performClick();
        ViewFullAdActivity ads = Robolectric.buildActivity(ViewFullAdActivity.class, nextStarted()).setup().get();
        TabHost tabs = (TabHost) ads.findViewById(android.R.id.tabhost);
        ViewPager pager = (ViewPager) ads.findViewById(R.id.viewPager);
        assertEquals(26, tabs.getTabWidget().getTabCount());
        // There is one page per stored brand and one placeholder page for each letter with none: 2
        // for A, 1 each for B, C and D, and 22 for E to Z.
        assertEquals(2 + 1 + 1 + 1 + 22, pager.getAdapter().getCount());

        tabs.setCurrentTab(3); // D: after the two A pages and the placeholder pages of B and C
        assertEquals(4, pager.getCurrentItem());
        // Going the other way, page 2 is B's placeholder, so the tabs follow to tab 1.
        pager.setCurrentItem(2);
        assertEquals(1, tabs.getCurrentTab());

        // Pages are instantiated into fresh pagers so their views can be read directly; a
        // placeholder's spinner never starts, while a brand page's spinner runs until its image
        // load ends.
        View placeholder = (View) pager.getAdapter().instantiateItem(new ViewPager(ads), 2);
        assertFalse(((RotateLoading) placeholder.findViewById(R.id.rotateLoadingFull)).isStart());
        View page = (View) pager.getAdapter().instantiateItem(new ViewPager(ads), 0);
        RotateLoading spinner = (RotateLoading) page.findViewById(R.id.rotateLoadingFull);
        assertTrue(spinner.isStart());
        assertTrue(Device.runUntil(() -> !spinner.isStart()));
        server.stop();

        // A 320 by 400 layout gives the image view a size, so onSizeChanged fits the image and its
        // matrix serves as the unzoomed reference.
        page.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 320, 400);
        TouchImageView image = (TouchImageView) page.findViewById(R.id.slidingImages);
        float[] fitted = new float[9];
        image.getImageMatrix().getValues(fitted);
        long down = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 60, 100));
        // A second finger goes down at (260, 300), with its pointer index 1 packed into the action
        // bits.
        image.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 100, 260, 300));
        // Each step moves both fingers 10 px further apart on each axis, so the span grows from
        // 200 to 300 px, about a factor of 1.5, which the detector turns into zoom.
        for (int step = 1; step <= 5; step++) {
            image.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, 60 - 10 * step, 100 - 10 * step, 260 + 10 * step, 300 + 10 * step));
        }
        float[] zoomed = new float[9];
        image.getImageMatrix().getValues(zoomed);
        // Value 0 of the matrix is its x scale, which is larger once zoomed.
        assertTrue(zoomed[0] > fitted[0]);
    }

    @Test
    public void disclaimerOpensInAWebViewUnderTheToolbarWithTheBackArrow() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The right toolbar image on the search screen opens the disclaimer.
        search.findViewById(R.id.toolbar_right_img).performClick();
        WebViewActivity disclaimer = Robolectric.buildActivity(WebViewActivity.class, nextStarted()).setup().get();
        WebView page = (WebView) disclaimer.findViewById(R.id.webview_layout);
        assertEquals("http://www.app-vendor.example/api/html/disclaimer.htm", shadowOf(page).getLastLoadedUrl());
        Toolbar toolbar = (Toolbar) disclaimer.findViewById(R.id.toolbar_web_view);
        assertEquals("Disclaimer", ((TextView) disclaimer.findViewById(R.id.toolbar_title)).getText().toString());
        // The web view screen hides the right toolbar image and shows a back arrow instead.
        assertEquals(View.GONE, disclaimer.findViewById(R.id.toolbar_right_img).getVisibility());
        assertEquals(R.drawable.back_arrow, shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId());
    }

    /**
     * Runs the first clickable span's onClick, as a tap on the link text would.
     */
    private static void clickLink(TextView text) {
        Spanned spanned = (Spanned) text.getText();
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);
    }

    @Test
    public void contactLinksDialTheAdvertisingNumberAndWriteToItsAddress() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        clickLink((TextView) search.findViewById(R.id.contactUsCallTxtView));
        assertEquals(Intent.ACTION_DIAL, nextStarted().getAction()); // no CALL_PHONE grant yet
        // Once CALL_PHONE is granted, the same link places the call directly with ACTION_CALL.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        clickLink((TextView) search.findViewById(R.id.contactUsCallTxtView));
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:05550100000", call.getDataString());

        // The email link wraps a SENDTO mail intent, with the subject in its mailto address, in a
        // chooser.
        clickLink((TextView) search.findViewById(R.id.contactUsEmailTxtView));
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:sales@adsdesk.example?subject=Contact+for+Advertisement", mail.getDataString());
    }

    @Test
    public void backLeavesTheSearchScreenOnlyWhenPressedTwiceWithinTwoSeconds() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // A first press only warns, and the next press must come within the window to exit.
        search.onBackPressed();
        assertFalse(search.isFinishing());
        assertEquals("Please click BACK again to exit.", ShadowToast.getTextOfLatestToast());
        // Two seconds pass, so the warning lapses and the next press counts as a first press
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        search.onBackPressed();
        assertFalse(search.isFinishing());
        // This press comes right after the warning, so the screen finishes.
        search.onBackPressed();
        assertTrue(search.isFinishing());
    }

    /** Threads running the search screen's own code, as its polling for a sync does. */
    private static long searchScreenThreads() {
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(SearchActivity.class.getName() + "$"))).count();
    }

    @Test
    public void syncLoaderShowsWhileASyncRunsAndHidesOnceItIsDone() throws Exception {
        android.content.SharedPreferences pref = app.getSharedPreferences("drugSearchPreference", Context.MODE_PRIVATE);
        // The baseline is taken before any search screen exists, so other threads don't skew the
        // count.
        long pollingThreads = searchScreenThreads();
        ActivityController<SearchActivity> idleScreen = Robolectric.buildActivity(SearchActivity.class).setup();
        // With the preferences still fresh, the sync loader stays off.
        assertFalse(((RotateLoading) idleScreen.get().findViewById(R.id.rotateLoading)).isStart());
        idleScreen.pause().stop().destroy();
        assertTrue(Device.runUntil(() -> searchScreenThreads() <= pollingThreads)); // its polling ends with the screen

        // app 2 with isLoaderBeingGone false marks a sync as under way, so the next screen shows
        // the loader and its text.
        pref.edit().putInt("app", 2).putBoolean("isLoaderBeingGone", false).apply();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RotateLoading loader = (RotateLoading) search.findViewById(R.id.rotateLoading);
        View syncText = search.findViewById(R.id.syncing_data);
        assertTrue(loader.isStart());
        assertEquals(View.VISIBLE, syncText.getVisibility());

        // Setting the flag while the screen is up lets its polling see that the sync has ended.
        pref.edit().putBoolean("isLoaderBeingGone", true).apply();
        assertTrue(Device.runUntil(() -> !loader.isStart()));
        assertEquals(View.GONE, syncText.getVisibility());
        assertEquals(View.GONE, loader.getVisibility());
        // The screen resets the flag after hiding the loader, since the default true would come
        // back if the key were missing.
        assertFalse(pref.getBoolean("isLoaderBeingGone", true));
    }
}
