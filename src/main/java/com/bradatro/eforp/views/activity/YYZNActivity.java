package com.bradatro.eforp.views.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.xunjian.R;

/**
 * 应用帮助
 */
public class YYZNActivity extends BaseActivity {

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_yyzn);
		ImageView title_Image_life = (ImageView) findViewById(R.id.Title_Image_life);
		title_Image_life.setImageResource(R.drawable.iv_back_bg);
		title_Image_life.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.Title_Image_right).setVisibility(View.GONE);
		((TextView) findViewById(R.id.Title_Text_content)).setText("应用帮助");
		WebView webView = (WebView) findViewById(R.id.yyzn_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
