/*
 * Shows one forum post: the id passed in the "id" extra is sent with the BBSShow request, the
 * reply fills the title and date, and the page at networkUrl plus the reply's Content is loaded
 * into the WebView. A progress dialog opens when the request starts and closes when that page
 * finishes loading, the request fails or the reply cannot be parsed. Downloads started in the
 * WebView are passed to DownloadFileActivity, and home_btn opens ReplyActivity for the same post.
 * The static bbsDetailActivity field points at the current instance while it exists.
 */
package com.pelsano.activity.bbs;

import android.content.Context;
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
import com.pelsano.activity.R;
import com.pelsano.activity.activity.DownloadFileActivity;
import com.pelsano.activity.activity.LoginActivity;
import com.pelsano.activity.activity.ReplyActivity;
import com.pelsano.activity.activity.SysApplication;
import com.pelsano.activity.activity.TopActivity;
import com.pelsano.activity.utils.MyLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内部讨论内容
 */
public class BBSDetailActivity extends TopActivity implements View.OnClickListener {

	private TextView Title, EditDate;
	WebView webView;
	String id;
	Button home_btn;
	SharedPreferences sharedPreferences;
	/**
	 * Set in onCreate to the most recently created instance and cleared in onDestroy.
	 */
	public static BBSDetailActivity bbsDetailActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_detail);
		bbsDetailActivity = this;
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the field only if it still points at this instance, so destroying an older
		// instance keeps a newer one's reference.
		if (bbsDetailActivity == this) {
			bbsDetailActivity = null;
		}
	}

	public void initData() {
		sharedPreferences = this.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		TextView head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText(getString(R.string.bbs_detail));

		Title = (TextView) this.findViewById(R.id.Title);
		EditDate = (TextView) this.findViewById(R.id.EditDate);
		
		home_btn=(Button)findViewById(R.id.home_btn);
		home_btn.setOnClickListener(this);


		// The BBSForumId that BBSActivity puts in the "id" extra; it is used both for the request
		// and for the reply screen.
		id = getIntent().getStringExtra("id");

		// webview
		webView = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);
		// 设置内容的呈现，使浏览器的文档压缩到一列
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// On success the progress dialog is closed here, once the page has loaded, not in
				// the request's success handler.
				removeProgressDialog();
			}
		});

		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Hands the file link to DownloadFileActivity instead of letting the WebView
				// handle it.
				startActivity(new Intent(BBSDetailActivity.this,
						DownloadFileActivity.class).putExtra("url", url));
			}

		});
		NewsShow(id);
	}

	public void NewsShow(String id) {

		RequestParams params = new RequestParams();

		params.put("method", "BBSShow");
		params.put("UserId", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("id", id);
		HttpUtil.get(
				SharedPreferecesUtil.getString(getApplicationContext(),
						"userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {

					public void onStart(String url) {
						showProgressDialog();
						MyLogger.showloge("====" + url);
					}

					@Override
					public void onSuccess(JSONObject response) {

						try {
							if ("0".equals(response.getString("Status"))) {

								showToast(response.getString("Message"));
								startActivity(new Intent(
										getApplicationContext(),
										LoginActivity.class));
								SysApplication.getInstance().exit();
							}

							Title.setText(response.getString("Title"));
							EditDate.setText(response.getString("EditDate"));

							// Content is appended to the stored networkUrl base, so the reply
							// carries only the path of the post page.
							String url = SharedPreferecesUtil.getString(
									getApplicationContext(), "userinfo",
									"networkUrl")
									+ response.getString("Content");

							MyLogger.showloge("=url===" + url);
							webView.loadUrl(url);

						} catch (JSONException e) {
							// On a parse error only the dialog is closed; the title, date and web
							// view stay as they were.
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

	@Override
	public void doBack(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
	switch(v.getId()){
	case R.id.home_btn:
		// Passes the same post id so the reply is attached to this post.
		startActivity(new Intent(this, ReplyActivity.class).putExtra("id", id));
		break;
	}

	}
}
