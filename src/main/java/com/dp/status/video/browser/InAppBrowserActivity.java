package com.dp.status.video.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sky.editor.dpvideo.R;

import java.util.ArrayList;
import java.util.List;

public class InAppBrowserActivity extends AppCompatActivity implements CustomSwipeRefreshLayout.CanChildScrollUpCallback, SwipeRefreshLayout.OnRefreshListener {

    /** Keys */
    private static String EXTRA_URL ="url";

    /** Views */
    private ProgressBar progressBar;
    private WebView webView;
    private Toolbar toolbar;
    private CustomSwipeRefreshLayout swipeRefresh;

    /** Other fields */
    private String url;
    private String shareSubject = "";
    /**
     * Parallel history stacks: index i of pageTitles and of pageUrls describe the same page, and
     * the last entry is the page currently shown.
     */
    private List<String> pageTitles;
    private List<String> pageUrls;
    public OnBackPressedCallback backCallback;

    /**
     * Skips the update if the toolbar has not been looked up yet.
     */
    private void updateTitle(String title, String subTitle) {
        if (toolbar != null) {
            toolbar.setTitle(title);
            toolbar.setSubtitle(subTitle);
        }
    }

    /**
     * Index of the top of a history stack. An empty list gives -1, so callers check the size
     * first.
     */
    private int lastIndex(List<String> list) {
        return (list.size() - 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_browser);

        pageTitles = new ArrayList<>();
        pageUrls = new ArrayList<>();

        // The activity needs the url extra: loadPage passes it to normalizeUrl, which calls
        // startsWith on it.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            url = extras.getString(EXTRA_URL);
        }

        // hooks UI components
        swipeRefresh = findViewById(R.id.swipe_refresh);
        progressBar = findViewById(R.id.progress);
        webView = findViewById(R.id.webview);
        toolbar = findViewById(R.id.toolbar);

        // setups toolbar
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setTitle(shareSubject);
        toolbar.setSubtitle(url);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // setups views
        swipeRefresh.setCanChildScrollUpCallback(this);
        swipeRefresh.setOnRefreshListener(this);
        loadPage(url);

        // Enabled from the start, so this callback handles every back press in place of the
        // default finish.
        backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (webView.canGoBack()) {
                    // onReceivedTitle always adds to both lists together, so they stay the same
                    // length and are popped as a pair. After popping, the new last entry, if any, is
                    // the page that goBack returns to.
                    if (pageTitles.size() > 0 && pageUrls.size() > 0) {

                        // removes latest added title and url
                        pageTitles.remove(lastIndex(pageTitles));
                        pageUrls.remove(lastIndex(pageUrls));

                        // update toolbar title/subtitle
                        if (!pageTitles.isEmpty()) updateTitle(pageTitles.get(lastIndex(pageTitles)), pageUrls.get(lastIndex(pageUrls)));
                        webView.goBack();
                    } else { // if no more title or url, finish the activity
                        finish();
                    }
                } else {
                    finish();
                }
            }
        };
        // Registering with this activity as lifecycle owner ties the callback to the activity's
        // lifecycle.
        getOnBackPressedDispatcher().addCallback(this, backCallback);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadPage(String url) {
        // Settings and both clients are set again on every call, including each pull-to-refresh,
        // before the load starts.
        String link = normalizeUrl(url);
        WebSettings webViewSettings = webView.getSettings();
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setAllowFileAccess(false);
        // LOAD_NO_CACHE makes a refresh fetch the page from the network rather than from a cached
        // copy.
        webViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webViewSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Both this callback and onProgressChanged at 100 hide the bar and stop the
                // refresh spinner, so whichever fires first ends the loading state.
                progressBar.setVisibility(View.INVISIBLE);
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // A certificate error cancels the load instead of letting it proceed.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps link navigation inside this WebView. Returning true tells the WebView the
                // load was already handled here.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                    swipeRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Titles arrive after a page loads, so each new page is pushed here and becomes
                // the stack top shown in the toolbar.
                pageTitles.add(title);
                pageUrls.add(view.getUrl());

                // update toolbar title/subtitle
                updateTitle(pageTitles.get(lastIndex(pageTitles)), pageUrls.get(lastIndex(pageUrls)));
            }
        });
        webView.loadUrl(link);
    }

    private void openInBrowser(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(normalizeUrl(url))));
    }

    private void shareLink() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
        // Shares the starting URL from the Intent, not the page currently shown.
        sendIntent.putExtra(Intent.EXTRA_TEXT, normalizeUrl(url));
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    private String normalizeUrl(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return "http://" + url;
        }
        return url;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_browser, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow closes the browser directly, without walking back through the
        // page history.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        if (id == R.id.menu_share) { // invokes a share sheet
            shareLink();
            return true;
        }
        if (id == R.id.menu_open_in_browser) { // open link in browser app
            // Opens the page on top of the history stack, or the starting URL if no title has been
            // received yet.
            if (pageUrls.size() > 0) {
                openInBrowser(pageUrls.get(lastIndex(pageUrls)));
            } else {
                openInBrowser(url);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // Reloads the top of the history stack through loadPage, so the no-cache settings apply.
        // With no history yet, the starting URL is used.
        if (pageUrls.size() > 0) {
            loadPage(pageUrls.get(lastIndex(pageUrls))); // loads the current page
        } else {
            loadPage(url); // loads the main URL
        }
    }

    @Override
    public boolean canChildScrollUp() {
        // A scrollY of 0 means the page sits at its top, and only then does the layout treat a
        // downward drag as a refresh.
        return (webView.getScrollY() > 0);
    }

    /**
     * IntentBuilder for building a pre-configured Intent
     */
    public static class IntentBuilder {
        /**
         * Collects extras until build copies them into an explicit Intent for this activity.
         */
        private Bundle extras;

        /**
         * Private, so instances come only from create(), e.g.
         * IntentBuilder.create().setUrl(link).build(context).
         */
        private IntentBuilder() {
            extras = new Bundle();
        }

        public static IntentBuilder create() {
            return new IntentBuilder();
        }

        /** Sets the destination URL from the provided String */
        public IntentBuilder setUrl(String url) {
            extras.putString(EXTRA_URL, url);
            return this;
        }

        public Intent build(Context context) {
            Intent intent = new Intent(context, InAppBrowserActivity.class);
            intent.putExtras(extras);
            return intent;
        }
    }
}
