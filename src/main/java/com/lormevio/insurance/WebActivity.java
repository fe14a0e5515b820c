/*
 * Shows a web page in a WebView under a toolbar whose back arrow finishes the activity. onCreate
 * finds the views, enables JavaScript and ties a progress bar to load progress. It then calls
 * addJsBridge, applies the WEBPAGE_TITLE extra through setTitle and loads the WEBPAGE_URL extra,
 * in that order. onTitleChanged copies each title change into toolbar_title.
 */
package com.lormevio.insurance;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 网页页面：加载WEBPAGE_URL，标题取WEBPAGE_TITLE，为空时由页面标题经setTitle显示。
 */
public class WebActivity extends BaseActivity {

    protected WebView webView;
    protected ProgressBar progressBar;
    protected String title;
    private TextView titleView;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Blanking the action bar's own title leaves toolbar_title as the only visible title.
        getSupportActionBar().setTitle("");
        toolbar.setNavigationIcon(R.drawable.insurance_left_blue_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must be assigned before the setTitle call below, because onTitleChanged writes to it.
        titleView = findViewById(R.id.toolbar_title);
        progressBar = findViewById(R.id.web_progress);
        webView = findViewById(R.id.web_view);

        webView.getSettings().setJavaScriptEnabled(true);
        // Any WebViewClient keeps link loads inside this WebView instead of a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // At 100 the bar is hidden but keeps its layout space (INVISIBLE, not GONE); a
                // later lower value, such as a new page starting, shows it again.
                progressBar.setVisibility(newProgress == 100 ? View.INVISIBLE : View.VISIBLE);
            }
        });
        addJsBridge();

        title = getIntent().getStringExtra("WEBPAGE_TITLE");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        // Runs after addJsBridge, so interfaces a subclass adds are already present when the first
        // page loads.
        webView.loadUrl(getIntent().getStringExtra("WEBPAGE_URL"));
    }

    /**
     * Called once from onCreate, after the WebView is set up and before the url loads; subclasses
     * add their JavaScript interfaces here.
     */
    public void addJsBridge() {
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // setTitle and the activity's own title both show in toolbar_title.
        titleView.setText(title);
    }
}
