/*
 * Runs a search screen for brand or composition names: a SearchView whose typing is debounced
 * through a Timer, a suggestion ListView filled from AppDataController, and two radio rows that
 * set the toggle flag, which picks brand lookup (false) or composition lookup (true). A tapped
 * suggestion or a submitted query is stored in data and sent with toggle to SearchResultActivity.
 * onCreate also starts a Handler loop that rotates banner URLs through Picasso into an
 * ImageSwitcher. It also starts a background thread that reads shared preferences once a second to
 * hide the sync spinner, and onDestroy stops both loops. The two contact lines get clickable spans
 * that start a call or open an email chooser.
 */
package com.evlevan.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.evlevan.adapter.CustomAdapterSuggestiveListView;
import com.evlevan.database.AppDataController;
import com.evlevan.database.DBHelperClass;
import com.evlevan.utils.ConstantUtils;
import com.evlevan.utils.ImageSwitcherPicasso;
import com.durgsearch.app.R;
import com.flurry.android.FlurryAgent;
import com.squareup.picasso.Picasso;
import com.victor.loading.rotate.RotateLoading;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own listener for query text, close, list item and plain view clicks, so every
 * callback below works on the same fields.
 */
public class SearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, SearchView.OnCloseListener, AdapterView.OnItemClickListener, View.OnClickListener {

    private ImageSwitcher slidingImages;
    private SearchView searchView;
    /**
     * Holds the suggestions; the search callbacks switch it between VISIBLE and GONE.
     */
    private ListView brandOrcompositionNameList;
    private CustomAdapterSuggestiveListView customAdapterSuggestiveListView;
    private Intent intent;
    private RelativeLayout relativeSelectBrand, relativeSelectComposition;
    private ImageView imageSelectBrand, imageSelectComposition, toolBarRightImage;
    /**
     * Only onClick sets this flag; onQueryTextChange reads it to choose the lookup and
     * sendingIntentMethod passes it on as an extra.
     */
    private boolean toggle = false;
    private TextView toolbarText, viewSyncTxt, tapToFullAd, contactUsCallTxtView, contactUsEmailTxtView;
    private Toolbar toolbarSearch;
    /**
     * Static, so all instances share it; each text change writes it and the delayed timer tasks
     * read it to tell whether typing has paused.
     */
    public static long lastKeyPressTime = 0;
    private String data;
    /**
     * Stays true for 2000 ms after a first back press, which is the window in which a second press
     * exits.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Backing list for the suggestion adapter; the display methods clear and refill it,
     * gettingBrandName appends to it, and onItemClick indexes it, so its order must match the rows
     * on screen.
     */
    private ArrayList<String> brandOrCompositionNameArray = new ArrayList<>();
    private int delay = 1500;
    private SharedPreferences pref;
    private SharedPreferences.Editor prefEditor;
    private RotateLoading rotateLoading;
    private DBHelperClass dbHelper;
    /**
     * Created only when there are banners, which is why onDestroy null-checks it.
     */
    private Handler handler;
    /**
     * The preference polling thread, kept so onDestroy can interrupt it.
     */
    private Thread thread;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        pref = getSharedPreferences(ConstantUtils.PREFERENCE, Context.MODE_PRIVATE);
        prefEditor = pref.edit();
        toolbarSearch = (Toolbar) findViewById(R.id.toolbar_activity_search);
        toolbarText = (TextView) findViewById(R.id.toolbar_title);
        brandOrcompositionNameList = (ListView) findViewById(R.id.listSuggestive);
        searchView = (SearchView) findViewById(R.id.editSearchView);
        slidingImages = (ImageSwitcher) findViewById(R.id.slideImages);
        relativeSelectBrand = (RelativeLayout) findViewById(R.id.searchRelativeBrand);
        imageSelectBrand = (ImageView) findViewById(R.id.searchImageBrand);
        imageSelectComposition = (ImageView) findViewById(R.id.searchImageComposition);
        toolBarRightImage = (ImageView) findViewById(R.id.toolbar_right_img);
        viewSyncTxt = (TextView) findViewById(R.id.syncing_data);
        rotateLoading = (RotateLoading) findViewById(R.id.rotateLoading);
        relativeSelectComposition = (RelativeLayout) findViewById(R.id.searchRelativeComposition);
        tapToFullAd = (TextView) findViewById(R.id.viewFullAdText);
        contactUsCallTxtView = (TextView) findViewById(R.id.contactUsCallTxtView);
        contactUsEmailTxtView = (TextView) findViewById(R.id.contactUsEmailTxtView);

        toolBarRightImage.setVisibility(View.VISIBLE);

        // setStatusBarColor exists only from API 21, and the colour shows only with system bar
        // backgrounds drawn and translucent status cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.statusBar_color));
        }

        // Show the sync loader while a sync ("app" 1 or 2) has not finished yet
        if (!pref.getBoolean(ConstantUtils.IS_LOADER_BEING_GONE, false) && pref.getInt(ConstantUtils.APP_LAUNCH_COUNT, 0) == 1) {
            rotateLoading.start();
            viewSyncTxt.setVisibility(View.VISIBLE);
        } else if (!pref.getBoolean(ConstantUtils.IS_LOADER_BEING_GONE, false) && pref.getInt(ConstantUtils.APP_LAUNCH_COUNT, 0) == 2) {
            rotateLoading.start();
            viewSyncTxt.setVisibility(View.VISIBLE);
        }

        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        brandOrcompositionNameList.setOnItemClickListener(this);
        relativeSelectBrand.setOnClickListener(this);
        relativeSelectComposition.setOnClickListener(this);
        tapToFullAd.setOnClickListener(this);
        toolBarRightImage.setOnClickListener(this);

        SpannableStringBuilder fullAddTxt = new SpannableStringBuilder(getResources().getString(R.string.tap_to_full_ad));
        StyleSpan bold = new StyleSpan(Typeface.BOLD);
        // Bolds characters 0 to 11, so the tap_to_full_ad string must be at least 11 characters
        // long or setSpan throws.
        fullAddTxt.setSpan(bold, 0, 11, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tapToFullAd.setText(fullAddTxt);

        // Now adding hyper link for mobile and email
        SpannableStringBuilder contactUsCall = new SpannableStringBuilder(getResources().getString(R.string.contact_us_advertisement_call));
        SpannableStringBuilder contactUsEmail = new SpannableStringBuilder(getResources().getString(R.string.contact_us_advertisement_email));
        StyleSpan boldStyle = new StyleSpan(Typeface.BOLD);

        ClickableSpan callMobile = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                String uriNumberText = "05550100000";
                // ACTION_CALL places the call directly rather than opening the dialer; without the
                // CALL_PHONE grant it would throw, so the dialer opens instead. NEW_TASK is set
                // because the span's click runs outside a normal activity launch path.
                String action = ContextCompat.checkSelfPermission(SearchActivity.this, Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL;
                final Intent callIntent = new Intent(action, ussdToCallableUri(uriNumberText)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(callIntent);
            }

            // Builds a tel: URI from the raw text, e.g. "*123#" becomes "tel:*123%23".
            private Uri ussdToCallableUri(String uriNumberText) {

                String uriNumber = "";

                // Adds the scheme only when it is missing, so text that already starts with "tel:"
                // is not prefixed twice.
                if (!uriNumberText.startsWith("tel:"))
                    uriNumber += "tel:";

                for (char c : uriNumberText.toCharArray()) {
                    // A bare '#' would begin a URI fragment and be cut from the number, so it is
                    // percent-encoded instead.
                    if (c == '#')
                        uriNumber += Uri.encode("#");
                    else
                        uriNumber += c;
                }
                return Uri.parse(uriNumber);
            }
        };
        // The link and bold run from character 29 to the end of the string, so the call string
        // must be longer than 29 characters.
        contactUsCall.setSpan(callMobile, 29, contactUsCall.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contactUsCall.setSpan(boldStyle, 29, contactUsCall.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ClickableSpan sendMail = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                String uriEmailText = null;
                try {
                    // URLEncoder uses form encoding, so spaces become '+': "Contact for
                    // Advertisement" becomes "Contact+for+Advertisement".
                    uriEmailText = "mailto:" + "sales@adsdesk.example"
                            + "?subject=" +
                            URLEncoder.encode("Contact for Advertisement", "UTF-8"
                            );
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Uri uri = Uri.parse(uriEmailText);

                // Create the intent and set the mailto uri as its data.

                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                // ACTION_SENDTO with a mailto: URI resolves only to apps that handle mailto, and
                // the chooser lets the user pick one.
                sendIntent.setData(uri);
                startActivity(Intent.createChooser(sendIntent, "Send email"));
            }
        };
        // Same pattern as the call line, with the link starting at character 15 of the email
        // string.
        contactUsEmail.setSpan(sendMail, 15, contactUsEmail.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contactUsEmail.setSpan(boldStyle, 15, contactUsEmail.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        contactUsCallTxtView.setText(contactUsCall);
        contactUsEmailTxtView.setText(contactUsEmail);
        // Without LinkMovementMethod the TextViews do not pass taps to their ClickableSpans.
        contactUsCallTxtView.setMovementMethod(LinkMovementMethod.getInstance());
        contactUsEmailTxtView.setMovementMethod(LinkMovementMethod.getInstance());


        // The switcher calls this factory for each of its two child views; each starts on the
        // placeholder until a banner loads.
        slidingImages.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView myView = new ImageView(getApplicationContext());
                myView.setAdjustViewBounds(true);
                myView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                myView.setImageResource(R.drawable.bottom_banner_placeholder);
                return myView;
            }
        });
        Animation in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        Animation out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        slidingImages.setInAnimation(in);
        slidingImages.setOutAnimation(out);

        final ArrayList<String> imageArray = new ArrayList<String>();
        imageArray.addAll(AppDataController.getInstance(this).getBannerList());
        if (imageArray != null && imageArray.size() > 0) {
            imageArray.addAll(AppDataController.getInstance(this).getBannerList());
            handler = new Handler();
            final Runnable runnable = new Runnable() {
                // The same Runnable instance posts itself again, so i carries over from one run to
                // the next.
                int i = 0;

                @Override
                public void run() {
                    ImageSwitcherPicasso mImageSwitcherPicasso = new ImageSwitcherPicasso(SearchActivity.this, slidingImages);
                    // Picasso will decode image URL to bitmap (Uri, String, File...)
                    Picasso.with(SearchActivity.this).load(imageArray.get(i)).placeholder(R.drawable.bottom_banner_placeholder).error(R.drawable.bottom_banner_placeholder).into(mImageSwitcherPicasso);
                    i++;
                    // Wraps the index: with 4 URLs, i runs 0, 1, 2, 3 and then returns to 0.
                    if (i > imageArray.size() - 1) {
                        i = 0;
                    }
                    // Posts itself again every 5 seconds; only removeCallbacksAndMessages in
                    // onDestroy ends the loop.
                    handler.postDelayed(this, 5000);
                }
            };
            // Shows the first banner almost at once, after 50 ms, instead of waiting a full
            // interval.
            handler.postDelayed(runnable, 50);
        }
        ToolBar();
        // Its runOnUiThread post cannot run until onCreate returns on the main thread, so the
        // adapter created below already exists when notifyDataSetChanged is called.
        gettingBrandName();
        //Setting the Adapter for ListView
        customAdapterSuggestiveListView = new CustomAdapterSuggestiveListView(this, brandOrCompositionNameArray);
        brandOrcompositionNameList.setAdapter(customAdapterSuggestiveListView);

        // Overrides the earlier true, so the field shows expanded instead of as an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);

        // Polling every second whether the sync is finished, to hide the loader
        thread = new Thread(new Runnable() {
            public void run() {
                // Kept so the UI-thread runnable below can interrupt this thread, not the main
                // thread it runs on.
                final Thread pollingThread = Thread.currentThread();
                // The loop ends in one of two ways: this check sees the interrupt, or sleep throws
                // InterruptedException and the catch breaks out.
                while (!Thread.interrupted()) {
                    try {
                        Thread.sleep(1000);
                        // The preference checks and spinner changes are posted to the main thread
                        // because views may only be touched there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The launch count is read again on every tick; with any count
                                // other than 1 or 2 neither branch runs, so polling goes on until
                                // onDestroy interrupts it.
                                if (pref.getInt(ConstantUtils.APP_LAUNCH_COUNT, 0) == 1) {
                                    // Checking while the job is accomplished and loading is gone
                                    if (pref.getBoolean(ConstantUtils.IS_LOADER_BEING_GONE, false)) {
                                        if (rotateLoading.isStart()) {
                                            // Setting the Sync loading to false
                                            prefEditor.putBoolean(ConstantUtils.IS_LOADER_BEING_GONE, false).apply();
                                            rotateLoading.stop();
                                            viewSyncTxt.setVisibility(View.GONE);
                                        }
                                        // Stopping the polling thread
                                        pollingThread.interrupt();
                                    }

                                } else if (pref.getInt(ConstantUtils.APP_LAUNCH_COUNT, 0) == 2) {
                                    if (pref.getBoolean(ConstantUtils.IS_LOADER_BEING_GONE, false)) {
                                        if (rotateLoading.isStart()) {
                                            prefEditor.putBoolean(ConstantUtils.IS_LOADER_BEING_GONE, false).apply();
                                            rotateLoading.stop();
                                            viewSyncTxt.setVisibility(View.GONE);
                                        }
                                        // Stopping the polling thread
                                        pollingThread.interrupt();
                                    }
                                }
                            }
                        });
                    } catch (InterruptedException ex) {
                        break;
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Runs the full brand list query on a new thread, then appends the results and refreshes the
     * adapter on the UI thread.
     */
    private void gettingBrandName() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> brands = AppDataController.getInstance(SearchActivity.this).getDrugBrandsList();
                // The list and its adapter belong to the UI thread, so only the query runs here.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        brandOrCompositionNameArray.addAll(brands);
                        customAdapterSuggestiveListView.notifyDataSetChanged();
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Uses the toolbar as the action bar with the logo as icon and no built-in title, and shows a
     * styled custom title instead.
     */
    private void ToolBar() {
        setSupportActionBar(toolbarSearch);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setIcon(R.drawable.app_logo);
        SpannableStringBuilder sBuilder = new SpannableStringBuilder(getResources().getString(R.string.toolbar_title_main_text));
        StyleSpan bold = new StyleSpan(Typeface.BOLD);
        StyleSpan normal = new StyleSpan(Typeface.NORMAL);
        // Bold covers characters 0 to 4 and normal covers 6 to 15, so the title string must be at
        // least 15 characters long.
        sBuilder.setSpan(bold, 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        sBuilder.setSpan(normal, 6, 15, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        toolbarText.setText(sBuilder);
        toolbarText.setTextColor(ContextCompat.getColor(this, R.color.white));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The banner rotation and the sync polling would otherwise go on for the closed screen.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Always set in onCreate; interrupting it stops the preference polling if it has not
        // already ended.
        thread.interrupt();
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    /**
     * Called when the SearchView is closed. Hides the suggestion list.
     */

    @Override
    public boolean onClose() {
        // Returning true tells SearchView that the listener handled the close, so it skips its
        // default clearing and collapsing.
        brandOrcompositionNameList.setVisibility(View.GONE);
        return true;
    }

    /**
     * @param newText text to be searched
     * @return true, the change is handled here after a short typing pause
     */
    @Override
    public boolean onQueryTextChange(final String newText) {
        // Debounce: keys at t=0 and t=500 schedule tasks for 1200 and 1700; at 1200 only 700 ms
        // have passed since the last key, so that task does nothing, while at 1700 1200 ms have
        // passed (over 1000) and the search runs with the later text.
        lastKeyPressTime = System.currentTimeMillis();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Each keystroke makes its own Timer; cancelling it after its single task
                        // ends that Timer's background thread.
                        timer.cancel();
                        // Only search once the user has stopped typing for a second
                        if (lastKeyPressTime > 0 && System.currentTimeMillis() - lastKeyPressTime > 1000) {
                            // Empty text, for example after setQuery("", true), hides the
                            // suggestions instead of searching.
                            if (!newText.isEmpty()) {
                                if (!toggle) {
                                    displayResultsByBrand(newText);
                                    brandOrcompositionNameList.setVisibility(View.VISIBLE);
                                }
                                if (toggle) {
                                    displayResultByComposition(newText);
                                    brandOrcompositionNameList.setVisibility(View.VISIBLE);
                                }
                            } else {
                                brandOrcompositionNameList.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        }, 1200);

        return true;
    }

    /**
     * @param query text to search
     * @return false False if the SearchView should perform the default
     * action of showing any suggestions if available, true if the
     * action was handled by the listener.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        // The query parameter is already captured, so clearing the box first does not change what
        // is sent.
        searchView.setQuery("", true);
        data = query;
        sendingIntentMethod();
        // Returning false leaves the SearchView's default submit handling in place.
        return false;
    }

    private void displayResultsByBrand(String queryBrand) {
        // A null query is replaced by "@@@@"; the controller is asked up to three times with the
        // same text in one call.
        if (AppDataController.getInstance(this).getSearchedListByBrandsList(queryBrand == null ? "@@@@" : queryBrand) != null
                && AppDataController.getInstance(SearchActivity.this).getSearchedListByBrandsList(queryBrand == null ? "@@@@" : queryBrand).size() > 0) {

            // On a hit, the shared list is refilled and a fresh adapter is set on it.
            brandOrCompositionNameArray.clear();
            brandOrCompositionNameArray.addAll(AppDataController.getInstance(this).getSearchedListByBrandsList(queryBrand == null ? "@@@@" : queryBrand));
            customAdapterSuggestiveListView = new CustomAdapterSuggestiveListView(this, brandOrCompositionNameArray);
            brandOrcompositionNameList.setAdapter(customAdapterSuggestiveListView);
        } else {
            // With no results the list is emptied, so it can no longer be indexed by position.
            brandOrCompositionNameArray.clear();
            brandOrcompositionNameList.setVisibility(View.GONE);
        }
    }

    /**
     * Same as displayResultsByBrand, but uses the composition lookup.
     */
    private void displayResultByComposition(String queryComposition) {
        if (AppDataController.getInstance(this).getListSearchedByCompositionText(queryComposition == null ? "@@@@" : queryComposition) != null
                && AppDataController.getInstance(SearchActivity.this).getListSearchedByCompositionText(queryComposition == null ? "@@@@" : queryComposition).size() > 0) {

            brandOrCompositionNameArray.clear();
            brandOrCompositionNameArray.addAll(AppDataController.getInstance(this).getListSearchedByCompositionText(queryComposition));
            customAdapterSuggestiveListView = new CustomAdapterSuggestiveListView(this, brandOrCompositionNameArray);
            brandOrcompositionNameList.setAdapter(customAdapterSuggestiveListView);
        } else {
            brandOrCompositionNameArray.clear();
            brandOrcompositionNameList.setVisibility(View.GONE);
        }
    }

    /**
     * @param parent
     * @param view
     * @param position is position of the list item  item
     * @param id
     * @brief Handling the click event on list view
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the tapped name before clearing the query, while the list still matches the rows
        // on screen.
        data = brandOrCompositionNameArray.get(position);
        searchView.setQuery("", true);
        sendingIntentMethod();
        brandOrcompositionNameList.setVisibility(View.GONE);
    }


    /**
     * Relies on the caller having set data just before; toggle tells the result screen which kind
     * of search to run.
     */
    private void sendingIntentMethod() {
        intent = new Intent(this, SearchResultActivity.class);
        intent.putExtra(ConstantUtils.QUERY_TEXT, data);
        intent.putExtra(ConstantUtils.TOGGLE, toggle);
        startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchRelativeBrand:
                imageSelectBrand.setImageResource(R.drawable.radio_btn_selected);
                imageSelectComposition.setImageResource(R.drawable.radio_btn_unselected);
                // Clearing with submit=true fires onQueryTextChange with empty text, which hides
                // the old suggestions after the debounce.
                searchView.setQuery("", true);
                toggle = false;
                break;

            case R.id.searchRelativeComposition:
                imageSelectComposition.setImageResource(R.drawable.radio_btn_selected);
                imageSelectBrand.setImageResource(R.drawable.radio_btn_unselected);
                searchView.setQuery("", true);
                toggle = true;
                break;

            case R.id.viewFullAdText:
                intent = new Intent(SearchActivity.this, ViewFullAdActivity.class);
                startActivity(intent);
                break;

            case R.id.toolbar_right_img:
                startActivity(new Intent(this, WebViewActivity.class));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A second press within the window exits normally; otherwise the first press arms it and
        // shows a hint.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();

        } else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit.", Toast.LENGTH_SHORT).show();
            // Disarms the exit after 2000 ms, so presses further apart than that never exit.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onStart() {
        // Starts the Flurry session with the configured key before the activity becomes visible;
        // onStop ends it.
        FlurryAgent.onStartSession(this, ConstantUtils.FLURRY_KEY);
        super.onStart();
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
    }
}
