/*
 * Shows one news item. The NewsId extra is sent with a NewsShow request, and the reply's Content,
 * appended to the stored networkUrl, is loaded in a WebView. A progress dialog is shown when the
 * request starts and removed when the page finishes loading, when reading the reply throws or when
 * the request fails. Downloads started from the page open DownloadFileActivity with the link as
 * its url extra.
 */
package com.pelsano.activity;

import android.content.Context;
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
import com.pelsano.utils.MyLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailActivity extends TopActivity implements View.OnClickListener{
	
	WebView webView;
	
	SharedPreferences sharedPreferences;
	
	/**
	 * Read from the launching intent's NewsId extra; null if that extra is absent.
	 */
	String NewsId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		SysApplication.getInstance().addActivity(this);
		initData();
	}
	
	public void initData(){
		sharedPreferences=getSharedPreferences("userinfo",Context.MODE_PRIVATE);
		
		TextView head_title=(TextView) findViewById(R.id.head_title);
		head_title.setText(getString(R.string.news_detail));
		
		NewsId=getIntent().getStringExtra("NewsId");
		
		webView=(WebView)findViewById(R.id.webView);
		// JavaScript is enabled, and overview mode with a single-column layout fits the page to
		// the screen width.
		WebSettings settings = webView.getSettings();  
        settings.setJavaScriptEnabled(true);  
        settings.setLoadWithOverviewMode(true);  
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		// Removes the progress dialog that NewsShow shows at request start once the page has
		// loaded.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				removeProgressDialog();
			}
		});
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype, long contentLength) {
				startActivity(new Intent(NewsDetailActivity.this,DownloadFileActivity.class).putExtra("url", url));
			}
		});
		NewsShow(NewsId);
	}
	
	public void NewsShow(String NewsId){
		RequestParams params=new RequestParams();
		params.put("method", "NewsShow");
		params.put("UserId", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("id", NewsId);
		
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler(){
			@Override
			public void onStart(String URL) {
				showProgressDialog();
				System.out.println("==="+URL);
			}
			@Override
			public void onSuccess(JSONObject response) {
				try {
					// A Status of "0" shows the Message, opens LoginActivity and calls exit on the
					// application object.
					if("0".equals(response.getString("Status"))){
						showToast(response.getString("Message"));
						startActivity(new Intent(getApplicationContext(), LoginActivity.class));
						SysApplication.getInstance().exit();
					}					
					// The page address is the stored networkUrl followed by the reply's Content.
					String string=SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkUrl")+response.getString("Content");
					MyLogger.showloge("=="+string);
					webView.loadUrl(string);
				} catch (JSONException e) {
					// A reply without Status or Content ends here; the dialog is removed because
					// no page load will follow to remove it.
					MyLogger.showloge("=="+e);
					removeProgressDialog();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				// No page load follows a failed request, so the dialog is removed here.
				removeProgressDialog();
			}
			@Override
			public void onFinish(String URL) {
				
				
			}
		});	
	}
	
	public void doBack(View v){
		finish();
	}
	@Override
	public void onClick(View v) {
	
	}
}
