package com.pelsano.activity.utils;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebChromeClient that hands a page's file input (&lt;input type="file"&gt;) to the screen, which
 * lets the user pick or take a picture and passes it back through the given callback.
 */
public class ReWebChomeClient extends WebChromeClient {

	private OpenFileChooserCallBack mOpenFileChooserCallBack;

	public ReWebChomeClient(OpenFileChooserCallBack openFileChooserCallBack) {
		mOpenFileChooserCallBack = openFileChooserCallBack;
	}

	/** Android 4.1 - 4.4 (not part of the public API; the WebView calls it by name) */
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		mOpenFileChooserCallBack.openFileChooserCallBack(uploadMsg, acceptType);
	}

	/** Android 5.0 and later */
	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		mOpenFileChooserCallBack.openFileChooserCallBack(filePathCallback);
		return true;
	}

	public interface OpenFileChooserCallBack {
		void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);

		void openFileChooserCallBack(ValueCallback<Uri[]> uploadMsg);
	}
}
