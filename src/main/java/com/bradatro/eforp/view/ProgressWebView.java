package com.bradatro.eforp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.IceCreamCordovaWebViewClient;

/**
 * 带加载进度条的Cordova WebView
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends CordovaWebView {
	/** 顶部的细进度条 */
	private ProgressBar progressbar;
	/** 页面传入的普通WebViewClient，由Cordova的WebViewClient先调用 */
	private WebViewClient pageClient;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 4, 0, 0));
		addView(progressbar);
	}

	@Override
	public CordovaChromeClient makeWebChromeClient(CordovaInterface cordova) {
		return new ProgressChromeClient(cordova, this);
	}

	@Override
	public CordovaWebViewClient makeWebViewClient(CordovaInterface cordova) {
		return new PageWebViewClient(cordova, this);
	}

	/**
	 * CordovaWebView只接受CordovaWebViewClient；普通的WebViewClient保存下来，由PageWebViewClient调用
	 */
	@Override
	public void setWebViewClient(WebViewClient client) {
		if (client instanceof CordovaWebViewClient) {
			super.setWebViewClient(client);
		} else {
			pageClient = client;
		}
	}

	private class ProgressChromeClient extends CordovaChromeClient {

		public ProgressChromeClient(CordovaInterface cordova, CordovaWebView app) {
			super(cordova, app);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress == 100) {
				progressbar.setVisibility(GONE);
			} else {
				progressbar.setVisibility(VISIBLE);
				progressbar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	private class PageWebViewClient extends IceCreamCordovaWebViewClient {

		public PageWebViewClient(CordovaInterface cordova, CordovaWebView view) {
			super(cordova, view);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (pageClient != null && pageClient.shouldOverrideUrlLoading(view, url)) {
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (pageClient != null) {
				pageClient.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (pageClient != null) {
				pageClient.onPageFinished(view, url);
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			if (pageClient != null) {
				pageClient.onLoadResource(view, url);
			}
		}
	}
}
