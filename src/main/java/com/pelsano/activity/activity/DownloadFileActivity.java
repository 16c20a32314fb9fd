/*
 * Downloads the file named by the "url" extra into the FileUtil.setMkdir directory, naming it
 * after the url's last path segment, once storage permissions are granted; an existing file skips
 * the download and goes straight to the open options. The download runs on a plain Thread and
 * reports through sendMessage to a Handler that updates the progress bar and button text on the
 * main thread. fileSize, downloadSize and isDownFail are shared by the worker and the handler. A
 * failed download deletes the partial file and sets isDownFail, so networkChange restarts it once
 * the network returns. Separately, openFile asks the server whether the other-app button should be
 * shown.
 */
package com.pelsano.activity.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.abs.kit.KitLog;
import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.SharedPreferecesUtil;
import com.android.util.StringUtils;
import com.dorroro.dialog.DialogUtil;
import com.dorroro.permissions.RxPermissions;
import com.pelsano.activity.R;
import com.pelsano.activity.utils.FileUtil;
import com.pelsano.activity.utils.MyIntent;
import com.pelsano.activity.utils.MyLogger;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件下载界面
 * 
 */
public class DownloadFileActivity extends TopActivity implements View.OnClickListener {
	/**
	 * 下载准备
	 */
	private static final int DOWNLOAD_PREPARE = 0;
	/**
	 * 正在下载
	 */
	private static final int DOWNLOAD_WORK = 1;
	/**
	 * 下载完成
	 */
	private static final int DOWNLOAD_OK = 2;
	/**
	 * 下载错误
	 */
	private static final int DOWNLOAD_ERROR = 3;

	/**
	 * Source address from the "url" extra; its last path segment also names the local file.
	 */
	private String url="";
	private Button bt;
	private TextView notice;
	private LinearLayout openLayout;
	private TextView textfile;
	private Button open;
	private Button otherOpen;
	private ProgressBar pb;
	private static final String TAG = "DownloadFileActivity";

	 /**
	  * Set by the handler on failure; networkChange restarts the download only while this is true,
	  * clearing it first so a second network event starts no extra thread.
	  */
	 private boolean isDownFail=false;

	TextView head_title;
	/** 创建我的ui的时候被调用 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_file);
		SysApplication.getInstance().addActivity(this);
		head_title= (TextView) findViewById(R.id.head_title);
		head_title.setText("在线文档预览");
		bt = (Button) findViewById(R.id.bt);
		open=(Button) findViewById(R.id.open);
		otherOpen=(Button) findViewById(R.id.other_open);
		open.setOnClickListener(this);
		otherOpen.setOnClickListener(this);
		pb = (ProgressBar) findViewById(R.id.pb);
		pb.setVisibility(View.INVISIBLE);
		notice= (TextView) findViewById(R.id.notice);
	   textfile= (TextView) findViewById(R.id.textfile);
		openLayout= (LinearLayout) findViewById(R.id.open_layout);



		// Without a url extra nothing is downloaded, but openFile still runs.
		if (!StringUtils.isEmpty(getIntent().getStringExtra("url"))){
			url=getIntent().getStringExtra("url");


			RxPermissions disposable=new RxPermissions(this);
			disposable.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
					.subscribe(new Consumer<Boolean>() {
						@Override
						public void accept(Boolean aBoolean) throws Exception {
							if(aBoolean){
								// A file already at getPath is reused as is, skipping the
								// download.
								if(checkFile()){
									bt.setVisibility(View.GONE);
									pb.setVisibility(View.GONE);
									openLayout.setVisibility(View.VISIBLE);
									notice.setVisibility(DataApplication.getInstance().isUseX5?View.GONE:View.VISIBLE);
									textfile.setText(url.substring(url.lastIndexOf("/")+1));
								}else{
									// Network I/O runs off the main thread; its results come back
									// through sendMessage.
									new Thread() {
										public void run() {
											downloadFile();

										};
									}.start();
								}
							}else {// 未授予存储权限
								DialogUtil.showPermissionDeniedDialog(DownloadFileActivity.this, "文件存储");
							}
						}
					});
		}
		openFile();

	}

	@Override
	public void doBack(View view) {
		finish();
	}
	/**
	 * Written by the download thread and read by the handler; fileSize is the server's content
	 * length.
	 */
	int fileSize=0;
	int downloadSize=0;
	private void downloadFile() {
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL url1 = new URL(url);
			// 创建连接
			URLConnection conn;
			conn = url1.openConnection();
			conn.connect();
			is = conn.getInputStream();
			fileSize = conn.getContentLength();// 根据响应获取文件大小
			// A content length below 1, including the -1 reported when it is unknown, counts as an
			// error, which also keeps the handler's percent division from dividing by zero.
			if (fileSize < 1 || is == null) {
				sendMessage(DOWNLOAD_ERROR);
				return;
			} else
				sendMessage(DOWNLOAD_PREPARE);
			fos = new FileOutputStream(getPath());
			// 创建写入文件内存流
			byte buf[] = new byte[1024];
			int numread;

			// Each read of up to 1024 bytes posts DOWNLOAD_WORK, so a 2048 KB file sends about
			// 2048 progress messages.
			while ((numread = is.read(buf)) != -1) {

				// 写入文件
				fos.write(buf, 0, numread); 
				downloadSize += numread;
				sendMessage(DOWNLOAD_WORK);
			}
			sendMessage(DOWNLOAD_OK);
			is.close();
			fos.close();
		} catch (Exception e) {
			sendMessage(DOWNLOAD_ERROR);
			e.printStackTrace();
		} finally {
			try {
				if (is != null) is.close();
			} catch (IOException e) {
			}
			try {
				if (fos != null) fos.close();
			} catch (IOException e) {
			}
		}
	}

	public boolean checkFile(){
		boolean res = false;
		File file = null;
		try {
			file = new File(getPath());
		} catch (IOException e) {
		}
		res = file.exists();
		return res;
	}

	public void deleteFile(){
		File file =null;
		try {
			file = new File(getPath());
			if(file.exists())
				file.delete();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}


	@Override
	protected void  networkChange(){
		if(isNetConnect()){
			if(isDownFail){
				isDownFail=false;
				new Thread() {
					public void run() {
						downloadFile();

					};
				}.start();
			}
		}else{
			Toast.makeText(this, "请检查网络连接", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * For a url ending in /docs/report.doc this gives the setMkdir directory followed by
	 * /report.doc.
	 */
	private String getPath() throws IOException{
		String dir=FileUtil.setMkdir(this);
		return dir+File.separator+ url.substring(url.lastIndexOf("/")+1);
	}



	private void sendMessage(int i) {
		Message m = new Message();
		m.what = i;
		handler.sendMessage(m);

	}

	/**
	 * Created with the activity on the main thread, so its callbacks may touch views that the
	 * worker thread must not.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_PREPARE:
				pb.setVisibility(View.VISIBLE);
				pb.setMax(fileSize);// 设置进度条的最大显示进度
				break;
			case DOWNLOAD_WORK:
				pb.setProgress(downloadSize);
				// 由sendMessage()传进来的值会赋给msg内的成员变量what
				int progress = (int) (downloadSize * 100L / fileSize);	 
				bt.setText("已下载："+progress+"%");
				break;
			case DOWNLOAD_OK:
				isDownFail=false;
				Toast.makeText(DownloadFileActivity.this, "下载完成", Toast.LENGTH_SHORT)
						.show();
				bt.setVisibility(View.GONE);
				pb.setVisibility(View.GONE);
				openLayout.setVisibility(View.VISIBLE);
				notice.setVisibility(!DataApplication.getInstance().isUseX5?View.VISIBLE:View.GONE);
				textfile.setText(url.substring(url.lastIndexOf("/")+1));
				break;
				case DOWNLOAD_ERROR:
					Toast.makeText(DownloadFileActivity.this, "下载出错", Toast.LENGTH_SHORT)
							.show();
					isDownFail=true;
					// The partial file is removed so checkFile will not later treat it as
					// complete, and the counter restarts for the next attempt.
					deleteFile();
					downloadSize=0;
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.open:
				try {
					// The in-app viewer opens only when the isUseX5 flag is set; otherwise the
					// user is told to choose another way.
					if(DataApplication.getInstance().isUseX5){
						startActivity(new Intent(DownloadFileActivity.this, OnlineLookFileUI.class) .putExtra("path", getPath()));
					}else {
						showToast("腾讯文档解析服务异常，请用其它方式打开");
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast("腾讯文档解析服务异常，请用其它方式打开");
				}
				break;
			case R.id.other_open:
				try {
					// Hands the local path to MyIntent to build the intent for an external app.
					startActivity(MyIntent.getWordFileIntent(getPath()));
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
		}
	}

	private void openFile(){
		RequestParams params=new RequestParams();
		params.put("method", "ParamSet");
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				MyLogger.showloge("==="+response.toString());
				try {
					// Only a Status other than "0" is read, with the settings under lowercase
					// data; OpenFileInOtherApp "1" shows the other-app button and any other value
					// hides it. Parse errors are ignored, which leaves the button as laid out.
					if(!"0".equals(response.getString("Status"))){
						JSONObject object=response.getJSONObject("data");
						KitLog.e("==="+response.getString("data"));
						otherOpen.setVisibility("1".equals(object.getString("OpenFileInOtherApp"))?View.VISIBLE:View.GONE);// 非1时隐藏

					}

				} catch (JSONException e) {
				}
			}

			@Override
			public void onFailure(Throwable error) {
				Toast.makeText(getApplicationContext(), "您的网络不给力呀", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onStart(String url) {
				MyLogger.showloge("==="+url);
			}

			@Override
			public void onFinish(String url) {

			}
		});
	}


	/**
	 * Returns the text after the last dot, so "report.doc" gives "doc"; empty or dotless names
	 * give "".
	 */
	private String getFileType(String filename){
		String type = "";
		if(TextUtils.isEmpty(filename)){
			return type;
		}
		int index = filename.lastIndexOf('.');
		if(index>-1){
			type = filename.substring(index+ 1);
		}
		return type;
	}

}
