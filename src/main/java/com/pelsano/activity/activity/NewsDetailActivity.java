/*
 * Loads one news item into a WebView. initData reads NewsId from the starting Intent, configures
 * the WebView and calls NewsShow. The reply's Content path is appended to the networkUrl
 * preference and loaded. A progress dialog opens when the request starts; it closes when a page
 * finishes loading, when the request fails, on a login-expired status, or when the reply cannot be
 * read. Downloads started inside the page are handed to DownloadFileActivity with their url.
 */
package com.pelsano.activity.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.activity.R;
import com.pelsano.activity.utils.MyLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻详情
 * 
 */
public class NewsDetailActivity extends TopActivity implements View.OnClickListener{
	SharedPreferences sharedPreferences;
	WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		SysApplication.getInstance().addActivity(this);//添加到Activity栈中  
		initData();
	}
	
	public void initData(){
		sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		((TextView) findViewById(R.id.head_title)).setText(getString(R.string.news_detail));
		// This is null when the Intent has no NewsId extra; it is sent unchanged as the "id"
		// parameter.
		NewsId = getIntent().getStringExtra("NewsId");
		webView = (WebView) findViewById(R.id.webView);
		
		WebSettings webSettings = webView.getSettings();
		// Pages load zoomed out to fit the screen width and are laid out in a single column, with
		// JavaScript enabled.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				// Closes the dialog opened in onStart; this runs for every finished page,
				// including any later navigation inside the WebView.
				removeProgressDialog();
			}
		});
		
		webView.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,String mimetype, long contentLength) {
				
				// Download links are not fetched by the WebView itself; each one starts
				// DownloadFileActivity carrying the url.
				startActivity(new Intent(NewsDetailActivity.this,DownloadFileActivity.class).putExtra("url", url));
			}
		});
		NewsShow(NewsId);
	}
	
	String NewsId;//新闻id
	public void NewsShow(String NewsId){
		RequestParams params=new RequestParams();
		params.put("method", "NewsShow");
		params.put("UserId", sharedPreferences.getString("UserId",""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("id", NewsId);
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler(){
			
			@Override
			public void onStart(String name) {
				showProgressDialog();
				System.out.println("==="+name);
				
			}
			
			@Override
			public void onFinish(String name) {
			}
			
			@Override
			public void onSuccess(JSONObject jom) {
				try {
					if ("0".equals(jom.getString("Status"))) {
						showToast(jom.getString("Message"));
						startActivity(new Intent(getApplicationContext(), LoginActivity.class));
						// 清除所有Activity
						SysApplication.getInstance().exit();
						// The method returns here, so no page loads; the dialog is closed because
						// onPageFinished will not run.
						removeProgressDialog();
						return;
					}
					
					// Content is a path relative to networkUrl and is joined to it with no
					// separator added.
					String url = SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkUrl")+jom.getString("Content");
					MyLogger.showloge("=="+url);
					webView.loadUrl(url);
				} catch (JSONException e) {
					removeProgressDialog();
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				removeProgressDialog();
			}
		});
	}
	
	
	
	
	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * 返回
	 */
	@Override
	public void doBack(View view) {
		finish();
    }
}
