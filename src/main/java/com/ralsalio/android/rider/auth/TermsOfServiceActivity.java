package com.ralsalio.android.rider.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralsalio.android.common.R;
import com.ralsalio.android.common.app.BaseActivity;
import com.ralsalio.android.rider.Graph;

/**
 * Shows the terms of service page of the web app.
 */
public class TermsOfServiceActivity extends BaseActivity {

    @NonNull
    public static Intent createIntent(Context context) {
        return new Intent(context, TermsOfServiceActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_service);

        // The Up arrow is shown only when the theme supplies an action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_terms);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }

        WebView webView = (WebView) findViewById(R.id.webView_terms);
        // Pages and their links open inside this view instead of a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(Graph.currentEnvironmentManager().getWebUrl());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                ActivityCompat.finishAfterTransition(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
