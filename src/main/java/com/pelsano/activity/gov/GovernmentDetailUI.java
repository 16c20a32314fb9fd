/*
 * Shows the detail of one approval item. onCreate reads classId and id from the launching Intent,
 * initData wires the views and a WebView, and DocumentShow fetches the item with method GovShow
 * from the saved networkAddr. The JSON reply fills the header, picks the WebView page and sets the
 * labels of DocumentAgreeSubmit and DocumentSelect. The click handlers then read fields that reply
 * stored (url, path, detailUrl, documentPathOrder, DocEditPath, dcName, title) and the labels it
 * set, so before it arrives url and path are still null. The progress dialog opens on request
 * start and closes on finish, failure or page load end.
 */
package com.pelsano.activity.gov;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.pelsano.activity.R;
import com.pelsano.activity.activity.ContentActivity;
import com.pelsano.activity.activity.DocumentCuiBanActivity;
import com.pelsano.activity.activity.DownloadFileActivity;
import com.pelsano.activity.activity.LoginActivity;
import com.pelsano.activity.activity.SysApplication;
import com.pelsano.activity.activity.TopActivity;
import com.pelsano.activity.utils.MyLogger;
import com.pelsano.activity.utils.RegexValidateUtil;
import com.pelsano.activity.utils.Utils;

import org.json.JSONObject;

public class GovernmentDetailUI extends TopActivity implements View.OnClickListener {

	private String id;
	private ImageView headIcon;
	private TextView date ;
	private TextView documentTitle;
	private TextView name;
	private TextView number;
	private TextView DocumentSelect ;
	private TextView DocumentPath ;
	private TextView rush_btn;
	private Button DocumentReturn;
	/**
	 * Points at the live instance from onCreate on; onDestroy clears it only if it still points to
	 * this one, so a newer instance's reference survives an older one's teardown.
	 */
	public static GovernmentDetailUI governmentDetailUI;
	private Button DocumentAgreeSubmit;
	/**
	 * Filled by GovernmentDetailUI_ViewBinding during ButterKnife.bind, not by findViewById.
	 */
	@BindView(R.id.DocumentZB)Button DocumentZB;
	@BindView(R.id.DocumentJQ)Button DocumentJQ;
	private Button btn_disagree;
	private String url;
	private String path;
	private String detailUrl= "";
	private String classId = "";
	private WebView webView;
	private RelativeLayout rLayout;
	private FrameLayout frameLayout;
	String DocEditPath;
	String tyTitle ,title,dcName;
	String documentPathOrder;
	private SharedPreferences sharedPreferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		governmentDetailUI = this;
		sharedPreferences = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
		setContentView(R.layout.ui_document_detail);
		// Must follow setContentView: the binding looks the ids up in the window's view tree and
		// throws if DocumentZB, DocumentJQ or DocumentPL is not there yet.
		ButterKnife.bind(this);
		// May be null when the extra is absent; every later test is written as
		// "0".equals(classId), so null simply matches no case.
		classId = getIntent().getStringExtra("classId");
		initData();
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		// This value only lasts until the response arrives; onSuccess replaces detailUrl with the
		// page it loads.
		detailUrl = SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkUrl")+"/api/html/document/ApiDocShow.aspx" +
				"userid=1684&Key=YOUR_KEY&OS=&Android&typeVer=&VarNo=2.0&id=4143";
		// The item id sent to the server and passed on to every screen the buttons open.
		id = getIntent().getStringExtra("id");
		headIcon = (ImageView) findViewById(R.id.document_head_icon);
		documentTitle = (TextView) findViewById(R.id.document_title);
		name = (TextView) findViewById(R.id.document_name);
		date = (TextView) findViewById(R.id.document_date);
		number = (TextView) findViewById(R.id.document_number);
		DocumentSelect = (TextView) findViewById(R.id.DocumentSelect);
		DocumentPath = (TextView) findViewById(R.id.DocumentPath);
		rush_btn = (TextView) findViewById(R.id.rush_btn);
		TextView head =  (TextView) findViewById(R.id.head_title);
		head.setText("审批详情");
		DocumentAgreeSubmit = (Button) findViewById(R.id.DocumentAgreeSubmit);
		DocumentAgreeSubmit.setOnClickListener(this);
		btn_disagree = (Button) findViewById(R.id.btn_disagree);
		btn_disagree.setOnClickListener(this);
		DocumentReturn = (Button) findViewById(R.id.DocumentReturn);
		DocumentReturn.setOnClickListener(this);
		DocumentSelect.setOnClickListener(this);
		DocumentPath.setOnClickListener(this);
		rush_btn.setOnClickListener(this);
		rLayout =(RelativeLayout)findViewById(R.id.rLayout);
		frameLayout =(FrameLayout)findViewById(R.id.webView1);
		// Built in code and added to the webView1 container below, filling it.
		webView = new WebView(this);
		WebSettings settings = webView.getSettings();
		// 是否允许执行javascript，默认是false
		settings.setJavaScriptEnabled(true);
		// 支持缩放,默认true
		settings.setSupportZoom(true);
		// 是否支持缩放工具按钮，默认false
		settings.setBuiltInZoomControls(true);
		// Wide viewport plus overview mode fit the page to the screen width; zoom stays pinch-only
		// because the on-screen controls are hidden.
		settings.setUseWideViewPort(true);
		settings.setDisplayZoomControls(false);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Closes the dialog DocumentShow opened, once the page the reply chose has loaded.
				removeProgressDialog();
			}
		});
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				KitLog.e(url);
				// Downloads are not handled by the WebView; the link is handed to
				// DownloadFileActivity as the "url" extra.
				startActivity(new Intent(GovernmentDetailUI.this,DownloadFileActivity.class).putExtra("url", url));
			}
		});
		frameLayout.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		KitLog.e(getIntent().getStringExtra("classId"));
		// rLayout is shown from the start only for classId "0"; the WebView page buttons hide and
		// restore it later.
		if("0".equals(classId)){
			rLayout.setVisibility(View.VISIBLE);
		}
		DocumentShow(id);
	}

	public void DocumentShow(String id) {
		RequestParams params = new RequestParams();
		params.put("method", "GovShow");
		// Missing credentials are sent as empty strings rather than omitted.
		params.put("UserId", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("id", id);
		String networkAddr = SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr");
		HttpUtil.get(networkAddr, params, new JsonHttpResponseHandler() {

			@Override
			public void onStart(String url) {
				showProgressDialog();
				MyLogger.showloge("==="+url);
			}

			@Override
			public void onSuccess(JSONObject response) {
				KitLog.e(response.toString());
				try {
					// Status "0" means the call was refused: the message is shown, the login
					// screen is opened and the application exits, so nothing below runs.
					if ("0".equals(response.getString("Status"))) {
						showToast(response.getString("Message"));
						startActivity(new Intent(getApplicationContext(),LoginActivity.class));
						SysApplication.getInstance().exit();
						return;
					}
					// Every getString below throws if its key is absent; the catch at the end only
					// logs, so views after the failing key stay unfilled.
					title = response.getString("GovTitle");
					documentTitle.setText(response.getString("GovTitle"));
					number.setText("编号："+response.getString("GovId"));
					name.setText(response.getString("EditUserName"));
					date.setText(response.getString("EditDate"));
					url = SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkUrl") + 
							response.getString("Content");
					path = SharedPreferecesUtil.getString(getApplicationContext(), "userinfo","networkUrl")+response.getString("GovPath");

					// Keeps only the query of the Content path. For Content
					// "/x/show.aspx?id=5&t=1", ss[1] is "id=5&t=1" and the page loaded is
					// networkUrl + "/api/html/ApiGovShow.aspx?id=5&t=1"; with no "?" the full
					// Content URL is loaded as is.
					String[] ss = url.split("\\?");
					if (ss.length > 1) {
						KitLog.e(ss[1]+"====");
						detailUrl =SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkUrl")+"/api/html/ApiGovShow.aspx?"+ ss[1];
						webView.loadUrl(detailUrl);
					}else {
						detailUrl = url;
						webView.loadUrl(url);
					}

					documentPathOrder = response.getString("GovPathOrder");
					DocEditPath = response.getString("GovEditPath");
					dcName = response.getString("GovClassName");

					String s = response.getString("GovPathCurrent");
					if (!RegexValidateUtil.isNull(s)) {
						// The current step name is taken from GovPathCurrent with Utils.subString
						// and "[" and "]", and it chooses the submit label.
						String s1 = Utils.subString(s, "[", "]");

						// Review steps (审批, 审核) and an empty name give 同意, handling steps (承办, 办理)
						// give 完成, and any other name is used as the label itself.
						if("审批".equals(s1)||"审核".equals(s1)){
							tyTitle = "同意";
						}else if ("承办".equals(s1)||"办理".equals(s1)) {
							tyTitle = "完成";
						}else if(RegexValidateUtil.isNull(s1)){
							tyTitle = "同意";
						}else {
							tyTitle = s1 ;
						}
						KitLog.e(tyTitle);
						// This text is later sent as the Flag extra when the button is tapped, so
						// it also tells GovernmentAgreeActivity which action is meant.
						DocumentAgreeSubmit.setText(tyTitle);

						// For the 分办 step the transfer and add-signer buttons are hidden;
						// INVISIBLE keeps their space in the layout.
						if("分办".equals(tyTitle)){
							DocumentZB.setVisibility(View.INVISIBLE);
							DocumentJQ.setVisibility(View.INVISIBLE);
						}
					}
					// The DocumentSelect label decides what onClick does, since that handler
					// branches on the displayed text.
					if ("1".equals(response.getString("isHtml5"))) {
						if ("0".equals(classId)) {
							DocumentSelect.setVisibility(View.VISIBLE);
							DocumentSelect.setText("修改表单");
						} else if ("3".equals(classId)) {
							DocumentSelect.setVisibility(View.VISIBLE);
							DocumentSelect.setText("立即处理");
						}else {
							DocumentSelect.setVisibility(View.GONE);
						}
					}else {
						DocumentSelect.setVisibility(View.GONE);
					}
					// Runs after the isHtml5 block, so for classId "2" it can override a GONE set
					// there. A non-numeric GovPathOrder throws here, and the picture below is then
					// never loaded.
					if ("2".equals(classId)&&response.getInt("GovPathOrder")>1) {
						// 根据 GovPathOrder 判断操作流程是否进行到第二步，进行到第二步才允许进行立即催办
						DocumentSelect.setVisibility(View.VISIBLE);
						DocumentSelect.setText("立即催办");
					}

					DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
							.showImageOnLoading(R.drawable.ic_launcher) // 设置图片在下载期间显示的图片
							.showImageForEmptyUri(R.drawable.ic_launcher)// 设置图片Uri为空或是错误的时候显示的图片
							.showImageOnFail(R.drawable.ic_launcher) // 设置图片加载/解码过程中错误时候显示的图片
							.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
							.considerExifParams(true)
							.displayer(new RoundedBitmapDisplayer(5)) // 设置成圆角图片
							.build(); // 构建完成
					// imageLoader is inherited; the picture path is appended to the saved
					// imageServerUrl, with ic_launcher shown while loading, on empty path or on
					// error.
					imageLoader.displayImage(
							SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")
							+ response.getString("EditUserPic"), headIcon,imageOptions ); // 显示网络图片
					MyLogger.showloge("====="+url);
				} catch (Exception e) {
					KitLog.e(e.toString());
				}

			}

			@Override
			public void onFinish(String strMsg) {
				removeProgressDialog();
			}

			@Override
			public void onFailure(Throwable error) {
				removeProgressDialog();
			}
		});
	}
	@Override
	public void doBack(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		if (governmentDetailUI == this) {
			governmentDetailUI = null;
		}
		super.onDestroy();
	}

	/**
	 * DocumentPL is bound too, but its tap falls to the default branch and does nothing.
	 */
	@OnClick({R.id.DocumentZB,R.id.DocumentJQ,R.id.DocumentPL})
	void click(View v){
		switch (v.getId()) {
		case R.id.DocumentZB:
			// Transfer and add-signer share request code 3001 and differ only by the Flag extra;
			// both carry the step order from the reply.
			startActivityForResult(new Intent(this, GovernmentAgreeActivity.class) 
					.putExtra("id", id)
					.putExtra("Flag", "转办")
					.putExtra("DocumentPathOrder", documentPathOrder)
					, 3001);
			break;
		case R.id.DocumentJQ:
			startActivityForResult(new Intent(this, GovernmentAgreeActivity.class) 
					.putExtra("id", id)
					.putExtra("Flag", "加签")
					.putExtra("DocumentPathOrder", documentPathOrder)
					, 3001);
			break;
		default:
			break;
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Sends whatever label the reply set, e.g. 同意 or 完成, as the Flag.
		case R.id.DocumentAgreeSubmit:
			startActivity(new Intent(this, GovernmentAgreeActivity.class) 
			.putExtra("id", id)
			.putExtra("Flag", DocumentAgreeSubmit.getText().toString())); 
			break;
		case R.id.btn_disagree:
			startActivity(new Intent(this, GovernmentAgreeActivity.class) 
			.putExtra("id", id)
			.putExtra("Flag",btn_disagree.getText().toString()));
			break;
		case R.id.DocumentReturn:
			startActivity(new Intent(this, GovernmentReturnActivity.class) 
			.putExtra("id", id)
			.putExtra("Flag",
					DocumentReturn.getText().toString()));
			break;
		case R.id.DocumentSelect:
			// Only the three labels set in DocumentShow do anything; a tap before the reply
			// arrives matches none of them.
			String sName = DocumentSelect.getText().toString();
			if("立即处理".equals(sName)){
				startActivity(new Intent(this, ContentActivity.class)
						.putExtra("title", dcName)
						.putExtra("url", DocEditPath)
						.putExtra("type", 2));
			}else if ("立即催办".equals(sName)) {
				startActivity(new Intent(this, DocumentCuiBanActivity.class) 
				.putExtra("title", title)
				.putExtra("id", id)
				.putExtra("number", 2));
			}else if ("修改表单".equals(sName)) {
				// Shows the raw Content page for editing; DocumentPath switches back to detailUrl.
				webView.loadUrl(url);
				rLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.DocumentPath:
			webView.loadUrl(detailUrl);
			if("0".equals(classId)){
				rLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.rush_btn:
			// Shows the GovPath page; no break follows, but the default branch only breaks.
			rLayout.setVisibility(View.GONE);
			webView.loadUrl(this.path);
		default:
			break;
		}
	}
}
