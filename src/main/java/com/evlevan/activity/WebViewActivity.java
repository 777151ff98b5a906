/*
 * Shows a disclaimer page, loaded from a fixed web address, in a WebView under a toolbar with a
 * back arrow, and hides a loading indicator once the page finishes. onCreate configures the
 * WebView, starts the load and then sets up the toolbar. Analytics sessions open in onStart and
 * close in onStop.
 */
package com.evlevan.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evlevan.utils.ConstantUtils;
import com.durgsearch.app.R;
import com.flurry.android.FlurryAgent;

public class WebViewActivity extends AppCompatActivity {
    private  Toolbar toolbarWebView;
    private  WebView webView;
    private TextView toolbarText;
    private ProgressBar progressBar;
    private ImageView toolBarRightImg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);
        webView = (WebView)findViewById(R.id.webview_layout);
        toolbarWebView = (Toolbar)findViewById(R.id.toolbar_web_view);
        toolbarText = (TextView)findViewById(R.id.toolbar_title);
        toolBarRightImg = (ImageView) findViewById(R.id.toolbar_right_img);
        progressBar = (ProgressBar) findViewById(R.id.loading);
        // Only from Lollipop on, where setStatusBarColor exists, the status bar flags are adjusted
        // so that the colour applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.statusBar_color));
        }

        // Pinch zoom plus the built-in zoom controls let the user enlarge the page.
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Renders this view with a software layer instead of hardware acceleration.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Skips the cache, so each opening fetches the page from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            // Hides the loading indicator when loading ends; this can be called more than once,
            // and hiding it again changes nothing.
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        // Loading is asynchronous, so the toolbar is set up while the page is still being fetched.
        webView.loadUrl("http://www.app-vendor.example/api/html/disclaimer.htm");
        toolBar();
    }

    private void toolBar() {
        //Toolbar
        setSupportActionBar(toolbarWebView);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarWebView.setNavigationIcon(R.drawable.back_arrow);
        toolbarWebView.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The title comes from the disclaimer string resource with no spans applied.
        SpannableStringBuilder sBuilder = new SpannableStringBuilder(getResources().getString(R.string.disclaimer));
        toolbarText.setText(sBuilder);
        toolbarText.setTextColor(ContextCompat.getColor(this, R.color.white));
        // No right-hand action on this screen.
        toolBarRightImg.setVisibility(View.GONE);
    }
    @Override
    public void onBackPressed() {
        // Only calls the default, which finishes the activity; the toolbar arrow routes here too.
        super.onBackPressed();
    }
    @Override
    protected void onStart() {
        // Opens the analytics session before super; it is closed in onStop.
        FlurryAgent.onStartSession(this, ConstantUtils.FLURRY_KEY);
        super.onStart();
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
    }
}
