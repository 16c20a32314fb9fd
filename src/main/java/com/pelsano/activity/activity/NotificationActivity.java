/*
 * Shows a notice page: the title extra goes into the header, and the content extra, appended to
 * the stored networkUrl, is loaded in a ProgressWebView with JavaScript and zoom enabled. A
 * WebViewClient keeps link navigation inside the view, and the back key steps back through the
 * view's history before it leaves the activity.
 */
package com.pelsano.activity.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsano.activity.R;
import com.pelsano.activity.view.ProgressWebView;

/**
 *
 *公告页面
 */
public class NotificationActivity   extends TopActivity {

	/**
	 * Intent extra keys read in initView: callers put the header text under TITLE and the page
	 * path under CONTENT.
	 */
	public static final String TITLE = "title";
	public static final String CONTENT = "content";

	private ImageView ivBack;
	private TextView tvTitle;
	private ProgressWebView content;
	SharedPreferences sharedPreferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification);
		initView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		sharedPreferences=getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		
		ivBack = (ImageView) findViewById(R.id.back_btn);
		ivBack.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.head_title);
		content = (ProgressWebView) findViewById(R.id.content);
		WebSettings mWebSettings = content.getSettings();
		mWebSettings.setBuiltInZoomControls(true);
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setSupportZoom(true);
		mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		Intent intent = getIntent();
		if (intent != null) {
			String text = getIntent().getStringExtra(CONTENT);
			String title = getIntent().getStringExtra(TITLE);

			tvTitle.setText(title);
			// A missing CONTENT extra appends the text null, since Java string concatenation
			// renders a null reference that way.
			String string=sharedPreferences.getString("networkUrl", "")+text;
			content.loadUrl(string);

		}
		
        // Returning false makes the WebView load clicked links itself instead of handing them to
        // another app.
        content.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return false;
                }
                });
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the page history first; only when there is nothing to go back to does the
		// default handling close the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && content.canGoBack()) {
			content.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public void doBack(View v){
		finish();
	}

}
