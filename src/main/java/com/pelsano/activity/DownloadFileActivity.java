/*
 * Downloads the file named by the "url" extra into the directory from FileUtil.setMkdir, naming it
 * after the URL's last path segment, and then offers a button to open it. onCreate shows the open
 * controls at once if the file exists; otherwise it starts a background thread running
 * downloadFile. That thread posts the DOWNLOAD_ codes through sendMessage to handler, which
 * updates the progress bar and controls on the main thread. fileSize and downloadSize are written
 * by the thread and read by handler.
 */
package com.pelsano.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.util.StringUtils;
import com.pelsano.utils.FileUtil;
import com.pelsano.utils.MyIntent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFileActivity extends TopActivity implements View.OnClickListener{
	private static final String TAG = "DownloadFileActivity";
	private String url = "";
	private ProgressBar pb;
	private Button bt, open;
	TextView head_title;
	private TextView notice,textfile;
	/**
	 * Message codes passed from downloadFile through sendMessage to handler.
	 */
	private static final int DOWNLOAD_PREPARE = 0;
	private static final int DOWNLOAD_WORK = 1;
	private static final int DOWNLOAD_OK = 2;
	private static final int DOWNLOAD_ERROR = 3;

	/**
	 * Written on the download thread and read in handler to size and advance the progress bar.
	 */
	int fileSize = 0;
	int downloadSize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_file);
		SysApplication.getInstance().addActivity(this);
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText("当前附件路径");
		bt = (Button) findViewById(R.id.bt);
		open = (Button) findViewById(R.id.open);
		open.setOnClickListener(this);
		pb = (ProgressBar) findViewById(R.id.pb);
		pb.setVisibility(ProgressBar.INVISIBLE);
		notice = (TextView) findViewById(R.id.notice);
		textfile = (TextView) findViewById(R.id.textfile);
		if(!StringUtils.isEmpty(getIntent().getStringExtra("url")))
		{
			url = getIntent().getStringExtra("url");
			// Any existing file counts. A download is written under a temporary name and only
			// renamed to this name once it is complete.
			if (checkFile()) {
				bt.setVisibility(View.GONE);
				pb.setVisibility(View.GONE);
				open.setVisibility(View.VISIBLE);
				notice.setVisibility(View.VISIBLE);
				try {
					textfile.setText("下载文件存放于："+getPath());
				} catch (IOException e) {
				}
			} else {
				new Thread() {
					public void run() {
						downloadFile();
						super.run();
					}
				}.start();
			}			
		}			

	}

	
	public void doBack(View view) {
		finish();
	}

	// main handler
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_PREPARE:
				pb.setVisibility(ProgressBar.VISIBLE);
				Log.e(TAG, "一共:" + fileSize);
				pb.setMax(fileSize);
				break;
			case DOWNLOAD_WORK:
				Log.e(TAG, "已下载:" + downloadSize);
				pb.setProgress(downloadSize);
				// The multiplication is done in long because a large file would overflow int, e.g.
				// 30,000,000 bytes times 100; for 512 of 2048 bytes the result is 25. fileSize is
				// at least 1 here, since WORK is sent only after the size check.
				int res = (int) (downloadSize * 100L / fileSize);
				bt.setText("已下载：" + res + "%");
				break;
			case DOWNLOAD_OK:
				Toast.makeText(DownloadFileActivity.this, "下载完成",
						Toast.LENGTH_SHORT).show();
				bt.setVisibility(View.GONE);
				pb.setVisibility(View.GONE);
				open.setVisibility(View.VISIBLE);
				notice.setVisibility(View.VISIBLE);	
				try {
					textfile.setText("下载文件存放于："+getPath());
				} catch (IOException e) {
				}
				break;
			case DOWNLOAD_ERROR:
				Toast.makeText(DownloadFileActivity.this, "下载出错",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 从服务器下载文件
	 */
	private void downloadFile() {
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL u = new URL(url);
			URLConnection conn = u.openConnection();
			conn.connect();

			is = conn.getInputStream();

			// getContentLength returns -1 when the server gives no length, so such downloads end
			// with DOWNLOAD_ERROR.
			fileSize = conn.getContentLength();

			if (fileSize < 1 || is == null) {
				sendMessage(DOWNLOAD_ERROR);
				return;
			}
			sendMessage(DOWNLOAD_PREPARE);
			// Data goes to a ".part" file that is renamed only after the loop ends, so checkFile
			// never sees a partial download under the final name.
			File part = new File(getPath() + ".part");
			fos = new FileOutputStream(part);
			byte[] bytes = new byte[1024];
			int len = -1;
			// Each read of up to 1024 bytes posts one WORK message.
			while ((len = is.read(bytes)) != -1) {
				fos.write(bytes, 0, len);
				downloadSize += len;
				sendMessage(DOWNLOAD_WORK);
			}
			fos.close();
			// A failed rename is thrown into the catch below and reported as DOWNLOAD_ERROR.
			if (!part.renameTo(new File(getPath()))) {
				throw new IOException("rename failed");
			}
			sendMessage(DOWNLOAD_OK);
			is.close();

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

	/**
	 * 检查文件是否存在
	 * @return true if exists
	 */
	public boolean checkFile() {
		File file = null;
		try {
			file = new File(getPath());
		} catch (IOException e) {
		}
		// Returns false when getPath throws.
		return file != null && file.exists();
	}

	/** 拼装绝对路径 */
	private String getPath() throws IOException {
		String path = FileUtil.setMkdir(this) + File.separator
				+ url.substring(url.lastIndexOf("/") + 1);
		return path;
	}

	/**
	 * Send message to handler
	 * 
	 * @param what
	 */
	private void sendMessage(int what) {
		Message m = new Message();
		m.what = what;
		handler.sendMessage(m);
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.open:
			try {
				// Any failure to build or start the open intent is ignored.
				startActivity(MyIntent.getWordFileIntent(getPath()));
			} catch (Exception e) {
			}
			break;
		}
	}
}
