package com.pelsano.activity.utils;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient that opens every link inside the same WebView instead of an outside browser.
 */
public class ReWebViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}
}
