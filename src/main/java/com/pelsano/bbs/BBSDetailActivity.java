/*
 * Shows one forum post: onCreate reads the post id from the intent, sets up the WebView and
 * requests BBSShow for that id. The response fills the title and date and gives a content path
 * that is appended to the networkUrl preference and loaded in the WebView. A progress dialog opens
 * when the request starts and closes when the page finishes loading, or earlier if the request
 * fails or a JSON field is missing. Downloads started inside the page go to DownloadFileActivity,
 * and home_btn opens ReplyActivity for the same id.
 */
package com.pelsano.bbs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.activity.DownloadFileActivity;
import com.pelsano.activity.LoginActivity;
import com.pelsano.activity.R;
import com.pelsano.activity.ReplyActivity;
import com.pelsano.activity.SysApplication;
import com.pelsano.activity.TopActivity;
import com.pelsano.utils.MyLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class BBSDetailActivity extends TopActivity implements View.OnClickListener {
	SharedPreferences sharedPreferences;
	String id ;
	private TextView Title, EditDate;
	WebView webView;
	/**
	 * Holds the most recently created instance; set in onCreate and not cleared in this class.
	 */
	public static BBSDetailActivity BBSDetailActivity_2;
	Button home_btn ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_detail);
		BBSDetailActivity_2 = this;
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	public void initData() {
		sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		TextView head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText(getString(R.string.bbs_detail));
		Title = (TextView) findViewById(R.id.Title);
		EditDate = (TextView) findViewById(R.id.EditDate);
		home_btn = (Button) findViewById(R.id.home_btn);
		home_btn.setOnClickListener(this);
		// Filled by BBSActivity's row click with the post's BBSForumId.
		id = getIntent().getStringExtra("id");
		
		webView = (WebView) findViewById(R.id.webView);
		WebSettings settings = webView.getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		settings.setJavaScriptEnabled(true);
		// 自适应屏幕大小
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// onPageFinished is the normal point where the dialog opened in NewsShow's onStart is
		// dismissed.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				removeProgressDialog();
			}
		});
		
		
		
		webView.setDownloadListener(new DownloadListener() {  
            @Override  
            public void onDownloadStart(String url, String userAgent,  
                    String contentDisposition, String mimetype,  
                    long contentLength) {  
                // The WebView does not save the file itself; the URL is handed on as the url
                // extra.
                startActivity(new Intent(BBSDetailActivity.this,DownloadFileActivity.class)  
                        .putExtra("url", url));  
            }  
        });  
		
		NewsShow(id);
	}

	/** 加载帖子详情，异步方式 */
	public void NewsShow(String id) {
		RequestParams params = new RequestParams();
		params.put("method", "BBSShow");
		params.put("UserId", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("id", id);
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params,new JsonHttpResponseHandler() {
					@Override
					public void onStart(String url) {
						showProgressDialog();
						MyLogger.showloge("====" + url);
					}

					@Override
					public void onSuccess(JSONObject response) {

						try {
							if("0".equals(response.getString("Status"))){
								
								showToast(response.getString("Message"));
								startActivity(new Intent(getApplicationContext(), LoginActivity.class));
								SysApplication.getInstance().exit();
							}
							Title.setText(response.getString("Title"));
							EditDate.setText(response.getString("EditDate"));
							// Content is joined with networkUrl, a different preference from the
							// networkAddr used for API calls.
							String url = SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkUrl")
									+ response.getString("Content");
							MyLogger.showloge("=url===" + url);
							webView.loadUrl(url);

						} catch (JSONException e) {
							// With a missing field no page is loaded, so onPageFinished never
							// fires and the dialog is closed here instead.
							removeProgressDialog();
						}
					}

					@Override
					public void onFailure(Throwable error) {
						removeProgressDialog();
					}

					@Override
					public void onFinish(String url) {

					}
				});
	}

	public void doBack(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_btn:
			 // The reply screen receives the same post id this screen was opened with.
			 startActivity(new Intent(this, ReplyActivity.class).putExtra("id",id));
		
			break;
		}

	}
}
