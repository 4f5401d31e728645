package com.brivono.aprotect.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.brivono.aprotect.R;
import com.brivono.aprotect.base.BaseActivity;

import unnamed.HttpClient;

/**
 * Shows the page of extra "URL" (on the host of the api_base_url setting) under the title of extra "title", text zoomed
 * by "textZoom" percent.
 */
public class WebActivity extends BaseActivity {
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        Bundle extras = getIntent().getExtras();
        ((TextView) findViewById(R.id.web_title)).setText(extras.getString("title"));
        findViewById(R.id.back_btn).setOnClickListener(v -> finish());
        webView = findViewById(R.id.web_view);
        webView.getSettings().setTextZoom(extras.getInt("textZoom"));
        webView.loadUrl(HttpClient.target(this, extras.getString("URL")));
    }
}
