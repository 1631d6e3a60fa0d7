/*
 * A help screen that loads the URL passed in the "url" intent extra into a WebView with JavaScript
 * enabled.
 */
package com.bradatro.eforp.views.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bradatro.xunjian.R;

/**
 * 应用帮助
 */
public class YYZNActivity extends BaseActivity {

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_yyzn);
		initTitle("应用帮助");
		WebView webView = (WebView) findViewById(R.id.yyzn_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
