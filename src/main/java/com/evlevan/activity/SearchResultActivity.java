/*
 * Shows the drug search results for a query passed in the starting intent, and rotates banner
 * images along the bottom of the screen. onCreate reads the query text and a toggle flag, fills
 * drugModel from AppDataController by brand name or by composition, and only then builds the list
 * adapter over that list. If the controller has banners, a Handler posts a runnable that loads
 * each banner URL in turn into the ImageSwitcher with Picasso, and onDestroy removes those posts.
 * Analytics sessions open in onStart and close in onStop.
 */
package com.evlevan.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.evlevan.adapter.CustomAdapterSearchResultListView;
import com.evlevan.database.AppDataController;
import com.evlevan.database.DBHelperClass;
import com.evlevan.model.DrugSearchModel;
import com.evlevan.utils.ConstantUtils;
import com.evlevan.utils.ImageSwitcherPicasso;
import com.durgsearch.app.R;
import com.flurry.android.FlurryAgent;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SearchResultActivity extends AppCompatActivity {
    private String queryText;
    /**
     * False selects a brand-name search and true a composition search; a missing extra reads as
     * false, so brand search is the default.
     */
    private boolean toggle;
    private TextView emptyResultTextView, toolbarText;
    /**
     * Result rows, filled once in onCreate before the adapter wraps the list, so the adapter is
     * created over the complete results.
     */
    private ArrayList<DrugSearchModel> drugModel;
    private Toolbar searchResultToolbar;
    private ListView searchedListView;
    private DBHelperClass mHelper;
    private ImageView bannerImage, toolBarRightImg;
    private ImageSwitcher slideImages;
    /**
     * Created only when banners exist and otherwise left null, which is why onDestroy checks it
     * first.
     */
    private Handler handler;



    CustomAdapterSearchResultListView customAdapterSearchResultView;
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result_list);
        searchedListView = (ListView) findViewById(R.id.search_result_listview);
        searchResultToolbar = (Toolbar) findViewById(R.id.toolbar_search_result_listview_adapter);
        toolbarText = (TextView) findViewById(R.id.toolbar_title);
        emptyResultTextView = (TextView) findViewById(R.id.voidTextView);
        slideImages = (ImageSwitcher) findViewById(R.id.slideImages);
        toolBarRightImg = (ImageView) findViewById(R.id.toolbar_right_img);
        // From Lollipop on, the translucent-status flag is cleared and system-bar backgrounds are
        // drawn so that the status bar colour set next takes effect; the NewApi suppression above
        // relies on this version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.statusBar_color));
        }

        // The switcher calls this factory for each child view it needs; each child starts with the
        // placeholder banner, so the slot is not empty before the first image loads.
        slideImages.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {

                ImageView myView = new ImageView(getApplicationContext());
                myView.setAdjustViewBounds(true);
                myView.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));
                myView.setImageResource(R.drawable.bottom_banner_placeholder);

                return myView;
            }
        });

        // These fades play whenever the switcher's shown image changes, so one banner cross-fades
        // into the next.
        Animation in = AnimationUtils.loadAnimation(this,
                android.R.anim.fade_in);
        Animation out = AnimationUtils.loadAnimation(this,
                android.R.anim.fade_out);
        slideImages.setInAnimation(in);
        slideImages.setOutAnimation(out);
        drugModel = new ArrayList<DrugSearchModel>();
        mHelper = new DBHelperClass(this);
        queryText = getIntent().getStringExtra(ConstantUtils.QUERY_TEXT);
        toggle = getIntent().getBooleanExtra(ConstantUtils.TOGGLE,false);
        // The two branches exclude each other, so exactly one query runs.
        if(toggle==false) {
            methodQueryForBrandSearch();
        }
        if(toggle==true) {
            methodQueryForCompositionSearch();
        }

        searchresultToolbar();
        // Built after the query so the list shows results at once; with no results it gets an
        // empty list, and the empty-result text made visible by the query method stays on screen.
        customAdapterSearchResultView = new CustomAdapterSearchResultListView(SearchResultActivity.this,drugModel);
        searchedListView.setAdapter(customAdapterSearchResultView);


        final ArrayList<String> imageArray = new ArrayList<>();

        // Banners are read only when the list is non-null and non-empty; this block also encloses
        // the handler setup, so with no banners nothing is scheduled and the runnable never calls
        // get on an empty list.
        if(AppDataController.getInstance(this).getBannerList()!=null&&AppDataController.getInstance(this).getBannerList().size()>0){

            imageArray.addAll(AppDataController.getInstance(this).getBannerList());

        handler = new Handler();
        // Cycles through the banner images every five seconds
        final Runnable mrunnable = new Runnable() {

            // Index of the next banner, held in the runnable so it carries over from one post to
            // the next.
            int i =0;

            public void run() {
                // A fresh target is built for each load; Picasso shows the placeholder while
                // loading and on error.
                ImageSwitcherPicasso mImageSwitcherPicasso = new ImageSwitcherPicasso(SearchResultActivity.this, slideImages);
                Picasso.with(SearchResultActivity.this)
                        .load(imageArray.get(i))
                        .placeholder(R.drawable.bottom_banner_placeholder)
                        .error(R.drawable.bottom_banner_placeholder)
                        .into(mImageSwitcherPicasso);
                // Wraps to 0 after the last banner: with three banners the order is 0, 1, 2, 0, 1
                // and so on.
                i++;
                if (i > imageArray.size() - 1) {
                    i = 0;
                }
                // Re-posts itself, so the loop runs until onDestroy clears the handler's queue.
                handler.postDelayed(this, 5000);
            }
        };

            // The first banner is requested 50 ms after creation, and later ones follow at 5000 ms
            // steps.
            handler.postDelayed(mrunnable, 50);
    }}

    private void methodQueryForCompositionSearch() {
            // Takes results only when the controller returns a non-null, non-empty list; otherwise
            // drugModel stays empty and the empty-result text is made visible.
            if(AppDataController.getInstance(this).searchRowByCompositionName(queryText)!=null&&AppDataController.getInstance(this).searchRowByCompositionName(queryText).size()>0){
                drugModel.addAll(AppDataController.getInstance(this).searchRowByCompositionName(queryText));
            }
            else{
                emptyResultTextView.setVisibility(View.VISIBLE);
            }

    }

    private void methodQueryForBrandSearch() {
            // Same as the composition search but matching on brand name.
            if(AppDataController.getInstance(this).searchRowByBrandName(queryText)!=null&&AppDataController.getInstance(this).searchRowByBrandName(queryText).size()>0){
                drugModel.addAll(AppDataController.getInstance(this).searchRowByBrandName(queryText));
            }
            else{
                emptyResultTextView.setVisibility(View.VISIBLE);
            }

    }

    private void searchresultToolbar() {
        //Toolbar
        setSupportActionBar(searchResultToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        searchResultToolbar.setNavigationIcon(R.drawable.back_arrow);
        searchResultToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Bold covers the first four characters, because span ends are exclusive, and normal style
        // covers characters 6 to 14; the title string must be at least 15 characters long or
        // setSpan throws.
        SpannableStringBuilder sBuilder = new SpannableStringBuilder(getResources().getString(R.string.toolbar_title_result_text));
        StyleSpan bold = new StyleSpan(android.graphics.Typeface.BOLD);
        StyleSpan normal = new StyleSpan(android.graphics.Typeface.NORMAL);
        sBuilder.setSpan(bold, 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        sBuilder.setSpan(normal, 6, 15, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        toolbarText.setText(sBuilder);
        toolbarText.setTextColor(ContextCompat.getColor(this, R.color.white));

        // This screen has no right-hand toolbar action, so the image is removed from the layout.
        toolBarRightImg.setVisibility(View.GONE);
    }
    @Override
    public void onBackPressed() {
        // Only defers to the default, which finishes the activity; the toolbar arrow also ends up
        // here.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the banner rotation, which would otherwise go on for the closed screen.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onStart() {
        // Opens the analytics session before super; it pairs with onEndSession in onStop.
        FlurryAgent.onStartSession(this, ConstantUtils.FLURRY_KEY);
        super.onStart();
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
    }
}
