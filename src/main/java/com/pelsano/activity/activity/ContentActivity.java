/*
 * Hosts a WebView that loads a page named in the intent and supports sharing, file downloads and
 * image uploads from the page. The url extra is loaded as given for the fixed portal address or
 * type 1, and otherwise appended to the networkUrl preference, with type 2 first finishing the
 * open document screens. When a page asks for a file, ReWebChomeClient calls one of the
 * openFileChooserCallBack overloads, which store the WebView callback and show an album or camera
 * dialog; onActivityResult then delivers the chosen file to that callback, or null on cancel. Back
 * steps through the WebView history before finishing.
 */
package com.pelsano.activity.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.util.SharedPreferecesUtil;
import com.android.util.StringUtils;
import com.pelsano.activity.R;
import com.pelsano.activity.utils.MyLogger;
import com.pelsano.activity.utils.ReWebChomeClient;
import com.pelsano.activity.utils.ReWebViewClient;
import com.pelsano.activity.utils.WebViewUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;

public class ContentActivity extends TopActivity implements View.OnClickListener, ReWebChomeClient.OpenFileChooserCallBack {
	WebView webView;
	String url;
	SharedPreferences sharedPreferences;
	TextView head_title;
	private ValueCallback<Uri> mUploadMsg;
	public ValueCallback<Uri[]> mUploadMessage;
	private Intent mIntent;
	private Intent mSourceIntent;
	TextView share;
	/**
	 * Codes 0 and 1 serve the single-Uri callback and 2 and 3 the Uri array callback;
	 * onActivityResult relies on all four being at most 3.
	 */
	private final static int REQUEST_CODE_PICK_IMAGE = 0;
	private final static int REQUEST_CODE_IMAGE_CAPTURE = 1;
	private final static int REQUEST_CODE_PICK_IMAGE_5 = 2;
	private final static int REQUEST_CODE_IMAGE_CAPTURE_5 = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content);
		// 当显示输入法时，不让遮盖页面
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	public void initData() {
		sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");
		head_title = (TextView) findViewById(R.id.head_title);
		share = (TextView) findViewById(R.id.share);
		if (!StringUtils.isEmpty(title)) {
			head_title.setText(title);
			// The share button appears only for these two titles; the first shares the news image,
			// title and summary extras, the second a bundled drawable and the destName extra, both
			// offering five share targets.
			if ("发现详情".equals(title)) {
				share.setVisibility(View.VISIBLE);
				share.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UMImage image = new UMImage(ContentActivity.this, getIntent().getStringExtra("ImageIndex"));
						new ShareAction(ContentActivity.this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
								.withTitle(getIntent().getStringExtra("newsTitle")).withText(getIntent().getStringExtra("ContentShort")).withTargetUrl(getIntent().getStringExtra("url")).withMedia(image)
								.setListenerList(umShareListener, umShareListener).open();
					}
				});
			} else if ("地图".equals(title)) {
				share.setVisibility(View.VISIBLE);
				share.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UMImage image = new UMImage(ContentActivity.this, BitmapFactory.decodeResource(getResources(), R.drawable.maop));// 资源文件
						new ShareAction(ContentActivity.this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA).withTitle("猫扑云OA")
								.withText(getIntent().getStringExtra("destName")).withTargetUrl(url).withMedia(image).setListenerList(umShareListener, umShareListener).open();
					}
				});
			}
		} else {
			head_title.setText("详情");
		}
		webView = (WebView) findViewById(R.id.webView);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// The dialog opened here is closed in onPageFinished, which also replaces the header with
		// the page's own title.
		showProgressDialog();
		webView.setWebChromeClient(new ReWebChomeClient(this));
		webView.setWebViewClient(new ReWebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				head_title.setText(view.getTitle());
				removeProgressDialog();
			}

		});
		// The image directory is created up front so a camera capture has somewhere to be saved.
		fixDirPath();
		// 文档下载
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// This screen closes and DownloadFileActivity takes over the download with only
				// the url passed on.
				finish();
				startActivity(new Intent(ContentActivity.this, DownloadFileActivity.class).putExtra("url", url));
			}
		});
		if (url.equals("http://www.oa-portal.example/")) {
			webView.loadUrl(url);
		} else if (getIntent().getIntExtra("type", 0) == 1) {
			webView.loadUrl(url);
		} else if (getIntent().getIntExtra("type", 0) == 2) {
			// Type 2 closes the document list and detail screens through their static references
			// when they are open.
			if (DocumentActivity.documentActivity != null) DocumentActivity.documentActivity.finish();
			if (DocumentDetailActivity.documentDetailActivity != null) DocumentDetailActivity.documentDetailActivity.finish();
			webView.loadUrl(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkUrl") + url);
		} else {
			webView.loadUrl(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkUrl") + url);
			MyLogger.showloge(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkUrl") + url);
		}
	}

	public void doBack(View v) {
		if (webView.canGoBack()) {
			webView.goBack();
			return;
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down counts, so holding back does not step through several pages.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The share library gets every result first, since its share flows also return through
		// this callback.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			// Cancelling the picker or camera must still answer the pending WebView callback, here
			// with null, so the page's file input is released.
			if (requestCode <= REQUEST_CODE_IMAGE_CAPTURE_5) {
				new ReOnCancelListener().onCancel(null);
			}
			return;
		}
		String sourcePath = null;
		switch (requestCode) {
		case REQUEST_CODE_PICK_IMAGE:
		case REQUEST_CODE_IMAGE_CAPTURE:
			// The single-Uri path ends if no callback is pending or the file cannot be found.
			if (null == mUploadMsg) {
				return;
			}
			// The same intent that started the picker or camera is passed back with the result to
			// resolve the file path.
			sourcePath = WebViewUtil.retrievePath(this, mSourceIntent, data);
			if (TextUtils.isEmpty(sourcePath) || !new File(sourcePath).exists()) {
				return;
			}
			Uri uri = Uri.fromFile(new File(sourcePath));
			mUploadMsg.onReceiveValue(uri);
			break;
		case REQUEST_CODE_PICK_IMAGE_5:
		case REQUEST_CODE_IMAGE_CAPTURE_5:
			sourcePath = WebViewUtil.retrievePath(this, mIntent, data);
			if (TextUtils.isEmpty(sourcePath) || !new File(sourcePath).exists()) {
				return;
			}
			Uri[] uri5 = { Uri.fromFile(new File(sourcePath)) };
			// The array form wraps the single chosen file.
			mUploadMessage.onReceiveValue(uri5);
			break;
		default:
			break;
		}
	}

	/**
	 * 分享回调监听
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			// Each toast names the platform followed by a fixed status text.
			Toast.makeText(ContentActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(ContentActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(ContentActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Shares a fixed text straight to the platform picked on a share board, reporting through
	 * umShareListener.
	 */
	private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
		@Override
		public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
			new ShareAction(ContentActivity.this).setPlatform(share_media).setCallback(umShareListener).withText("多平台分享").share();
		}
	};

	@Override
	public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
		// The accept type is ignored; the dialog always offers album or camera.
		mUploadMsg = uploadMsg;
		showOptions();
	}

	/**
	 * Android 5.0 及以上的文件选择回调
	 */
	@Override
	public void openFileChooserCallBack(ValueCallback<Uri[]> uploadMsg) {
		mUploadMessage = uploadMsg;
		showOptionsForAndroid5();
	}

	/**
	 * Item 0 opens the album and any other item the camera; the starting intent is kept for
	 * onActivityResult.
	 */
	public void showOptions() {
		android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(ContentActivity.this);
		// Dismissing the dialog without choosing also answers the callback with null.
		alertDialog.setOnCancelListener(new ReOnCancelListener());
		alertDialog.setTitle("选择图片");
		alertDialog.setItems(new String[] { "相册", "拍照" }, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					mSourceIntent = WebViewUtil.choosePicture();
					startActivityForResult(mSourceIntent, REQUEST_CODE_PICK_IMAGE);
				} else {
					mSourceIntent = WebViewUtil.takeBigPicture();
					startActivityForResult(mSourceIntent, REQUEST_CODE_IMAGE_CAPTURE);
				}
			}
		});
		alertDialog.show();

	}

	public void showOptionsForAndroid5() {
		android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(ContentActivity.this);
		// Uses request codes 2 and 3 so the result goes to the Uri array callback.
		alertDialog.setOnCancelListener(new ReOnCancelListener());
		alertDialog.setTitle("选择图片");
		alertDialog.setItems(new String[] { "相册", "拍照" }, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					mIntent = WebViewUtil.choosePicture();
					startActivityForResult(mIntent, REQUEST_CODE_PICK_IMAGE_5);
				} else {
					mIntent = WebViewUtil.takeBigPicture();
					startActivityForResult(mIntent, REQUEST_CODE_IMAGE_CAPTURE_5);
				}
			}
		});
		alertDialog.show();
	}

	/**
	 * Only one callback is answered per cancel, the single-Uri one first, and the answered one is
	 * set to null.
	 */
	private class ReOnCancelListener implements android.content.DialogInterface.OnCancelListener {

		@Override
		public void onCancel(DialogInterface dialogInterface) {
			if (null != mUploadMsg) {
				mUploadMsg.onReceiveValue(null);
				mUploadMsg = null;
			} else if (null != mUploadMessage) {
				mUploadMessage.onReceiveValue(null);
				mUploadMessage = null;
			}
		}
	}

	// 确保图片保存目录存在
	private void fixDirPath() {
		// WebViewUtil.getDirPath gives the image directory; mkdirs also creates any missing parent
		// directories.
		String path = WebViewUtil.getDirPath();
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
	}
}
