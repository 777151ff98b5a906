/*
 * Shows brand images page by page in a ViewPager, with a row of tabs A to Z above it, and keeps
 * the pager and the tabs in step. onCreate builds one tab per letter and one flat brandsList in
 * letter order, and records in brandIndexingList where each letter's run of pages ends. Swiping to
 * a page selects the tab for that page's brand initial. Choosing a tab moves the pager to that
 * letter's first page unless the current page already lies inside that letter's range, and then
 * centres the tab in its scroller.
 */
package com.evlevan.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.evlevan.adapter.ViewFullAdAdapter;
import com.evlevan.database.AppDataController;
import com.evlevan.model.BrandsModel;
import com.evlevan.utils.ConstantUtils;
import com.durgsearch.app.R;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class ViewFullAdActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener,TabHost.OnTabChangeListener {
    private ViewPager viewPagerImageSlider;
    private ViewFullAdAdapter adapter;
    private ViewFullAdAdapter viewFullAdAdapter;
    private Toolbar viewFullAdToolbar;
    private TextView tabTextView,toolbarText;
    private HorizontalScrollView mtabsHorizontalScrollView;
    private TabHost mTabHost;
    /**
     * Every brand for every letter in A-to-Z order; a letter with no brands adds one placeholder
     * whose name and image URL are null, so each letter owns at least one page.
     */
    private ArrayList<BrandsModel> brandsList;
    private int images[];
    private ImageView toolBarRightImg;
    private String charToString;
    private char ch;
    /**
     * Cumulative page counts, one per letter: with 3 brands under A, none under B and 2 under C
     * the list reads 3, 4, 6, so C's pages are 4 and 5.
     */
    private ArrayList<Integer> brandIndexingList;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_full_ad);
        viewFullAdToolbar = (Toolbar)findViewById(R.id.toolbar_activity_view_full_ad);
        viewPagerImageSlider = (ViewPager)findViewById(R.id.viewPager);
        toolbarText = (TextView)findViewById(R.id.toolbar_title);
        mtabsHorizontalScrollView = (HorizontalScrollView)findViewById(R.id.tabsHorizontalScrollView);
        toolBarRightImg = (ImageView) findViewById(R.id.toolbar_right_img);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.statusBar_color));
        }

        toolBarRightImg.setVisibility(View.GONE);

        setupTabHost();

        ViewFullAdToolbar();
        brandsList = new ArrayList<BrandsModel>();
        brandIndexingList = new ArrayList<Integer>();
        // Registered before the tabs exist; adding the first tab selects it and calls onTabChanged
        // while brandIndexingList is still empty, and the size checks there keep min and max at 0.
        mTabHost.setOnTabChangedListener(this);

        // One tab per letter; brandIndexingList holds the end index of each letter's brands
        for(ch='A';ch<='Z';ch++){
            charToString =String.valueOf(ch);
            // Each tab's content is a blank TextView, because the pages themselves are shown by
            // the pager.
            setupTab(new TextView(this), charToString);
            if(AppDataController.getInstance(this).getBrandInItList(Character.toString(ch))!=null&&AppDataController.getInstance(this).getBrandInItList(Character.toString(ch)).size()>0) {
                brandsList.addAll(AppDataController.getInstance(this).getBrandInItList(Character.toString(ch)));
                brandIndexingList.add(brandsList.size());

            }
            else{
                // The placeholder keeps its initial set, so onPageSelected can still map its page
                // to a tab.
                BrandsModel brandsModel = new BrandsModel();
                brandsModel.setBrand_init(Character.toString(ch));
                brandsModel.setBrand_name(null);
                brandsModel.setBrand_image_url(null);
                brandsList.add(brandsModel);
                brandIndexingList.add(brandsList.size());
            }
        }

        // The adapter is set only after the loop, so every page that a tab's range points to
        // exists when the pager first draws.
        viewFullAdAdapter = new ViewFullAdAdapter(ViewFullAdActivity.this,brandsList);
        viewPagerImageSlider.setAdapter(viewFullAdAdapter);
        viewPagerImageSlider.addOnPageChangeListener(this);
    }

    private void setupTabHost() {
        mTabHost = (TabHost)findViewById(android.R.id.tabhost);
        // setup must run before addTab when the TabHost is found by id rather than hosted by a
        // TabActivity.
        mTabHost.setup();
    }

    private void setupTab(final View view, String tag) {

        View tabview = createTabView(mTabHost.getContext(), tag);

        // The tag is the letter itself; onTabChanged reads its first character back to get the tab
        // index.
        TabHost.TabSpec setContent = mTabHost.newTabSpec(tag).setIndicator(tabview).setContent(new TabHost.TabContentFactory() {
            public View createTabContent(String tag) {
                return view;
            }
        });

        mTabHost.addTab(setContent);

    }

    private View createTabView(final Context context, final String text) {
        View view = getLayoutInflater().inflate(R.layout.tabs_bg, null);
        // Each call overwrites this field, so it ends up holding the label of the last tab built.
        tabTextView = (TextView) view.findViewById(R.id.tabsText);
        tabTextView.setText(text);
        return view;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // The brand initial is mapped to a tab index: 'A' gives 0 and 'C' gives 2. This assumes
        // the first character is an uppercase A–Z.
        mTabHost.setCurrentTab(brandsList.get(position).getBrand_init().charAt(0) - 'A');
    }

    @Override
    public void onTabChanged(String tabText) {
        int tabActual = mTabHost.getCurrentTab();
        int min = 0;
        int max=0;
        // Maps the letter to a tab index as onPageSelected does; min becomes the end of the
        // previous letter's run, which is this letter's first page (0 for A), and max becomes this
        // letter's end, which is exclusive.
        int tabTextInt=tabText.charAt(0)-'A';
        if(tabTextInt!=0) {
            if (tabTextInt-1 < brandIndexingList.size()) {
                min = brandIndexingList.get(tabTextInt-1);
            }
        }
        if(tabTextInt<brandIndexingList.size()) {
            max = brandIndexingList.get(tabTextInt);
        }

        // A swipe selects the tab for the page already shown, so that page lies inside the range
        // and stays put; a tab tap from another letter jumps to min. With ends 3, 4, 6, tab C
        // gives min 4 and max 6: page 5 stays and page 1 moves to 4.
        if(viewPagerImageSlider.getCurrentItem()>min&&viewPagerImageSlider.getCurrentItem()<max){
            viewPagerImageSlider.setCurrentItem(viewPagerImageSlider.getCurrentItem());
        }else{
            viewPagerImageSlider.setCurrentItem(min);
        }

        // Center the selected tab in the horizontal scroller
        View currentTabView = mTabHost.getCurrentTabView();
        // Left edge minus half the spare width: a tab at left 500 with width 100 in a 400-wide
        // scroller gives 500 - 150 = 350.
        int scrollPos = currentTabView.getLeft() - (mtabsHorizontalScrollView.getWidth() - currentTabView.getWidth()) / 2;
        mtabsHorizontalScrollView.smoothScrollTo(scrollPos, 0);
    }

    private void ViewFullAdToolbar() {
        //Toolbar
        setSupportActionBar(viewFullAdToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        viewFullAdToolbar.setNavigationIcon(R.drawable.back_arrow);
        viewFullAdToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // A plain title with no spans applied.
        StringBuilder sBuilder = new StringBuilder(getResources().getString(R.string.toolbar_title_ad_text));
        toolbarText.setText(sBuilder);
        toolbarText.setTextColor(ContextCompat.getColor(this, R.color.white));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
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
