/*
 * Shows one document for approval. onCreate reads the classId extra, binds views, builds a WebView
 * with JavaScript on inside the webView1 frame, and then requests the document named by the id
 * extra. The DocumentShow callback fills the header views, derives the detail, edit and path URLs
 * from the response, loads the detail page and picks the submit label and which extra buttons
 * appear. Clicks then switch the WebView among those URLs or start AgreeActivity or ReturnActivity
 * with request code 3001; a 200 result from them is passed to this screen's caller and the screen
 * closes. The classId values "0" and "3" select different behaviour in several places.
 */
package com.pelsano.activity.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.abs.kit.KitLog;
import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.image.DisplayImageOptions;
import com.android.image.RoundedBitmapDisplayer;
import com.android.util.SharedPreferecesUtil;
import com.dorroro.base.MpBaseUI;
import com.pelsano.activity.R;
import com.pelsano.activity.utils.JsBridge;
import com.pelsano.activity.utils.ManJsInterface;
import com.pelsano.activity.utils.MyLogger;
import com.pelsano.activity.utils.RegexValidateUtil;
import com.pelsano.activity.utils.Utils;

import org.json.JSONObject;

public class DocumentDetailUI extends MpBaseUI implements View.OnClickListener, JsBridge {

	private Button btn_disagree, DocumentAgreeSubmit, DocumentReturn;
	/**
	 * Starts empty, gets a placeholder in initData and is replaced once the response arrives; the
	 * DocumentPath button reloads whatever it holds.
	 */
	private String detailUrl = "";
	/**
	 * Set only when the Content URL has a query part, so it stays null otherwise; the
	 * DocumentSelect button loads it when classId is "0".
	 */
	private String editUrl;
	private String id;
	private TextView DocumentSelect, DocumentPath, rush_btn;
	private WebView webView;
	private ImageView headIcon;
	private TextView documentTitle, name, date, number;
	/**
	 * Both are built as networkUrl plus a path from the response; path is what rush_btn loads.
	 */
	private String url, path;
	private FrameLayout frameLayout;
	private SharedPreferences sharedPreferences;
	/**
	 * Taken from the "classId" extra: "0" shows rLayout and offers form editing, "3" opens
	 * ContentActivity instead, and any other value hides DocumentSelect.
	 */
	private String classId = "";
	private RelativeLayout rLayout;
	/**
	 * Label for the submit button; its text is later sent to AgreeActivity as the Flag extra.
	 */
	String tyTitle;
	String title;
	/**
	 * DocEditPath, dcName and documentPathOrder stay null until DocumentShow succeeds, and the
	 * click handlers pass them on as they are.
	 */
	String DocEditPath;
	String dcName;
	String documentPathOrder;
	@BindView(R.id.DocumentZB)
	Button DocumentZB;
	@BindView(R.id.DocumentJQ)
	Button DocumentJQ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "userinfo" file holds the UserId and Key that DocumentShow sends; missing entries
		// are sent as empty strings.
		sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		setContentView(R.layout.ui_document_detail);
		// Must follow setContentView so the generated binding can find DocumentZB, DocumentJQ and
		// DocumentPL in the inflated layout.
		ButterKnife.bind(this);
		classId = getIntent().getStringExtra("classId");
		initData();
	}

	private void initData() {
		tyTitle = "同意";
		// Temporary value; DocumentShow overwrites detailUrl when its response arrives.
		detailUrl = SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkUrl") + "/api/html/document/ApiDocShow.aspx"
				+ "userid=" + "1684" + "&Key=" + "YOUR_API_KEY" + "&OS=&Android&typeVer=&VarNo=2.0&id=4143";

		id = getIntent().getStringExtra("id");
		headIcon = (ImageView) findViewById(R.id.document_head_icon);
		documentTitle = (TextView) findViewById(R.id.document_title);
		name = (TextView) findViewById(R.id.document_name);
		date = (TextView) findViewById(R.id.document_date);
		number = (TextView) findViewById(R.id.document_number);
		DocumentSelect = (TextView) findViewById(R.id.DocumentSelect);
		DocumentPath = (TextView) findViewById(R.id.DocumentPath);
		rush_btn = (TextView) findViewById(R.id.rush_btn);
		((TextView) findViewById(R.id.head_title)).setText("审批详情");

		DocumentAgreeSubmit = (Button) findViewById(R.id.DocumentAgreeSubmit);
		DocumentAgreeSubmit.setOnClickListener(this);

		btn_disagree = (Button) findViewById(R.id.btn_disagree);
		btn_disagree.setOnClickListener(this);

		DocumentReturn = (Button) findViewById(R.id.DocumentReturn);
		DocumentReturn.setOnClickListener(this);

		DocumentSelect.setOnClickListener(this);
		DocumentPath.setOnClickListener(this);
		rush_btn.setOnClickListener(this);

		rLayout = (RelativeLayout) findViewById(R.id.rLayout);
		frameLayout = (FrameLayout) findViewById(R.id.webView1);
		// Created in code and attached to frameLayout further down, filling it in both directions.
		webView = new WebView(this);
		WebSettings webSettings = webView.getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);
		// 添加js交互接口
		webView.addJavascriptInterface(new ManJsInterface(this), "WebView");

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// The dialog from the request's onStart is also removed in onFinish and onFailure,
				// so whichever happens first closes it.
				removeProgressDialog();
			}

		});

		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				KitLog.e(url);
				// Links the page treats as downloads are not handled here; DownloadFileActivity
				// gets the URL in the "url" extra.
				startActivity(new Intent(DocumentDetailUI.this, DownloadFileActivity.class).putExtra("url", url));
			}
		});

		frameLayout.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		KitLog.e(getIntent().getStringExtra("classId"));

		// rLayout is also shown or hidden by the DocumentSelect, DocumentPath and rush_btn clicks
		// and by openContent.
		if ("0".equals(classId)) {
			rLayout.setVisibility(View.VISIBLE);

		}
		DocumentShow(id);

	}

	/**
	 * Sends a GET to the networkAddr address with method, UserId, Key and id; the handler fills
	 * the views and the fields the click handlers use later.
	 */
	public void DocumentShow(String id) {
		RequestParams params = new RequestParams();
		params.put("method", "DocumentShow");
		params.put("UserId", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("id", id);

		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler() {

			public void onStart(String url) {
				showProgressDialog();
				MyLogger.showloge("===" + url);
			};

			@Override
			public void onSuccess(JSONObject response) {
				KitLog.e(response.toString());
				try {
					// Status "0" shows the server message, opens LoginActivity and calls
					// SysApplication exit.
					if ("0".equals(response.getString("Status"))) {
						showToast(response.getString("Message"));
						startActivity(new Intent(getApplicationContext(), LoginActivity.class));
						SysApplication.getInstance().exit();
					}
					url = SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkUrl") + response.getString("Content");
					KitLog.e(url);

					path = SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkUrl") + response.getString("DocumentPath");

					// Example: Content "/a/Doc.aspx?x=1&y=2" gives split[1] "x=1&y=2", so
					// detailUrl becomes networkUrl + "/api/html/document/ApiDocShow.aspx?x=1&y=2"
					// and editUrl uses ApiDocEdit.aspx with the same query. Only the text between
					// the first and second "?" is kept.
					String[] split = url.split("\\?");
					if (split.length > 1) {
						KitLog.e(split[1] + "====");
						detailUrl = SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkUrl") + "/api/html/document/ApiDocShow.aspx"
								+ "?" + split[1];

						editUrl = SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkUrl") + "/api/html/document/ApiDocEdit.aspx" + "?"
								+ split[1];
						webView.loadUrl(detailUrl);

					} else {

						// With no query the Content URL is loaded directly and editUrl is not
						// assigned.
						detailUrl = url;
						webView.loadUrl(url);

					}

					documentTitle.setText(response.getString("DocumentTitle"));
					name.setText(response.getString("EditUserName"));
					date.setText(response.getString("EditDate"));
					number.setText("编号：" + response.getString("DocumentId"));
					// DocumentSelect is visible only when isHtml5 is "1" and classId is "0" or
					// "3"; its label tells which action it starts.
					if ("1".equals(response.getString("isHtml5"))) {
						if ("0".equals(classId)) {
							DocumentSelect.setVisibility(View.VISIBLE);
							DocumentSelect.setText("修改表单");
						} else if ("3".equals(classId)) {
							DocumentSelect.setVisibility(View.VISIBLE);
							DocumentSelect.setText("立即处理");
						} else {
							DocumentSelect.setVisibility(View.GONE);
						}

					} else {
						DocumentSelect.setVisibility(View.GONE);
					}
					// The result of Utils.subString with "[" and "]" picks the label: "审批" or "审核"
					// give "同意", "承办" or "办理" give "完成", an empty result gives "同意", and any other
					// text becomes the label as it is. If DocumentPathCurrent itself is empty, the
					// label stays "同意".
					String string = response.getString("DocumentPathCurrent");
					if (!RegexValidateUtil.isNull(string)) {
						String subString = Utils.subString(string, "[", "]");

						if ("审批".equals(subString) || "审核".equals(subString)) {
							tyTitle = "同意";
						} else if ("承办".equals(subString) || "办理".equals(subString)) {
							tyTitle = "完成";
						} else if (RegexValidateUtil.isNull(subString)) {
							tyTitle = "同意";
						} else {
							tyTitle = subString;
						}
						KitLog.e(tyTitle);

						DocumentAgreeSubmit.setText(tyTitle);
						// INVISIBLE hides the two buttons but keeps their space in the layout.
						if ("分办".equals(tyTitle)) {
							DocumentZB.setVisibility(View.INVISIBLE);
							DocumentJQ.setVisibility(View.INVISIBLE);
						}

					}

					// The launcher icon is used while loading, for an empty URI and on failure,
					// with corners rounded by 5.
					DisplayImageOptions build = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_launcher)
							.showImageForEmptyUri(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true).considerExifParams(true)
							.displayer(new RoundedBitmapDisplayer(5)).build();

					imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl") + response.getString("EditUserPic"),
							headIcon, build);

					// Kept for click handlers that pass them to AgreeActivity and ContentActivity.
					title = response.getString("DocumentTitle");
					documentPathOrder = response.getString("DocumentPathOrder");
					DocEditPath = response.getString("DocEditPath");
					dcName = response.getString("DocumentClassName");

				} catch (Exception e) {
					KitLog.e(e.toString());
					showToast("数据加载失败");
				}
			}

			@Override
			public void onFailure(Throwable error) {
				removeProgressDialog();
			}

			@Override
			public void onFinish(String url) {
				removeProgressDialog();
			}

		});

	}

	@Override
	public void doBack(View v) {
		finish();
	}

	/**
	 * Clicks reach this method through DocumentDetailUI_ViewBinding.
	 */
	@OnClick({ R.id.DocumentJQ, R.id.DocumentZB, R.id.DocumentPL })
	void click(View v) {

		switch (v.getId()) {
		case R.id.DocumentJQ:
			// The add-sign and transfer buttons send fixed Flags plus DocumentPathOrder, which is
			// null if the document never loaded.
			startActivityForResult(new Intent(DocumentDetailUI.this, AgreeActivity.class).putExtra("id", id).putExtra("Flag", "加签")
					.putExtra("DocumentPathOrder", documentPathOrder), 3001);
			break;
		case R.id.DocumentZB:
			startActivityForResult(new Intent(DocumentDetailUI.this, AgreeActivity.class).putExtra("id", id).putExtra("Flag", "转办")
					.putExtra("DocumentPathOrder", documentPathOrder), 3001);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.DocumentAgreeSubmit:
			startActivityForResult(
					new Intent(DocumentDetailUI.this, AgreeActivity.class).putExtra("id", id).putExtra("Flag", DocumentAgreeSubmit.getText().toString()), 3001);
			break;
		case R.id.btn_disagree:
			startActivityForResult(new Intent(DocumentDetailUI.this, AgreeActivity.class).putExtra("id", id).putExtra("Flag", btn_disagree.getText().toString()),
					3001);
			break;
		case R.id.DocumentReturn:
			startActivityForResult(new Intent(DocumentDetailUI.this, ReturnActivity.class).putExtra("id", id).putExtra("Flag", DocumentReturn.getText().toString()),
					3001);
			break;
		case R.id.DocumentSelect:
			// classId "3" opens ContentActivity with DocEditPath and type 2; classId "0" loads the
			// edit page in place and hides rLayout.
			if ("3".equals(classId)) {
				startActivity(new Intent(DocumentDetailUI.this, ContentActivity.class).putExtra("title", dcName).putExtra("url", DocEditPath).putExtra("type", 2));
			} else if ("0".equals(classId)) {
				webView.loadUrl(editUrl);
				rLayout.setVisibility(View.GONE);
			}

			break;
		case R.id.DocumentPath:
			// Returns from the edit or path page to the detail page, showing rLayout again for
			// classId "0".
			webView.loadUrl(detailUrl);
			if ("0".equals(classId)) {
				rLayout.setVisibility(View.VISIBLE);
			}

			break;
		case R.id.rush_btn:
			rLayout.setVisibility(View.GONE);
			webView.loadUrl(path);

			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes 200 on so that this screen's caller also sees a completed action from
		// AgreeActivity or ReturnActivity.
		if (requestCode == 3001 && resultCode == 200) {
			setResult(200);
			finish();
		}

	}

	/**
	 * Built in a field initializer, so it uses the looper of the thread that creates the activity;
	 * openContent sends to it instead of touching rLayout directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == 1) {
				KitLog.e("----openContent------");
				if ("0".equals(classId)) {
					rLayout.setVisibility(View.VISIBLE);
				}

			}
		}
	};

	/**
	 * This JsBridge callback and the other empty ones below do nothing in this screen.
	 */
	@Override
	public void PromptWithStateMessage(int iState, String Msg) {

	}

	@Override
	public void Back() {

	}

	@Override
	public void BackAll() {

	}

	@Override
	public void openContent() {
		// what 1 is the only value the handler acts on.
		Message message = new Message();
		message.what = 1;
		handler.sendMessage(message);
	}

	@Override
	public void OpenContactViewClassIdDefaltVal(String classId, String defaltVal, String isLock) {

	}

	@Override
	public void AllowRotation(int iLandscape) {

	}

}
