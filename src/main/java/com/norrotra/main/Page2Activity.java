/*
 * Loads the URL from the "zhkt_location" extra into a JavaScript-enabled WebView and keeps link
 * clicks inside it. Returning true from shouldOverrideUrlLoading after loadUrl stops the system
 * from handing the link to another app.
 */
package com.norrotra.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norrotra.R;

/** A second screen that shows the page MainActivity.pageto(url) asks for. */
public class Page2Activity extends Activity {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page2);
		WebView webView = findViewById(R.id.webView2);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(getIntent().getStringExtra("zhkt_location"));
	}
}
