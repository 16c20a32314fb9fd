/*
 * Each method is marked @JavascriptInterface, which WebView on API 17 and later needs before a
 * page may call it, and only forwards its arguments to the JsBridge given at construction.
 */
package com.pelsano.activity.utils;

import android.webkit.JavascriptInterface;

/**
 * 注入网页的 JS 对象（名为 "WebView"），把网页的调用转给界面的 JsBridge
 */
public class ManJsInterface {

	private JsBridge jsBridge;

	public ManJsInterface(JsBridge jsBridge) {
		this.jsBridge = jsBridge;
	}

	@JavascriptInterface
	public void PromptWithStateMessage(int iState, String Msg) {
		// Page calls arrive on a WebView background thread, so JsBridge implementations must move
		// UI work onto the main thread.
		jsBridge.PromptWithStateMessage(iState, Msg);
	}

	@JavascriptInterface
	public void Back() {
		jsBridge.Back();
	}

	@JavascriptInterface
	public void BackAll() {
		jsBridge.BackAll();
	}

	@JavascriptInterface
	public void openContent() {
		jsBridge.openContent();
	}

	@JavascriptInterface
	public void OpenContactViewClassIdDefaltVal(String classId, String defaltVal, String isLock) {
		jsBridge.OpenContactViewClassIdDefaltVal(classId, defaltVal, isLock);
	}

	@JavascriptInterface
	public void AllowRotation(int iLandscape) {
		jsBridge.AllowRotation(iLandscape);
	}
}
