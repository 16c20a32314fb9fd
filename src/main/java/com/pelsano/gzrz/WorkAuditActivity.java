/*
 * Shows one submitted work report from the launching Intent's extras and sends the reviewer's
 * approve or reject verdict. initData fills the text, avatar and report-type icon, and lays out up
 * to three attachment thumbnails from the FilesNo extra. Each thumbnail opens a full pager of the
 * attachments. A button click sets AuditState, disables both buttons, fills in a default opinion
 * if none was typed, and calls RepoAudit. The response either sends the user back to login, or
 * returns result 1 and closes.
 */
package com.pelsano.gzrz;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.image.DisplayImageOptions;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.activity.LoginActivity;
import com.pelsano.activity.R;
import com.pelsano.activity.SysApplication;
import com.pelsano.activity.TopActivity;
import com.pelsano.utils.ArrayUtils;
import com.pelsano.utils.MyLogger;
import com.pelsano.wcdj.ViewPagerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkAuditActivity extends TopActivity implements View.OnClickListener {

	ImageView Pic, img;
	TextView EditUserName, time, Remark, OutAddr;
	/**
	 * 1 means approve and -1 means reject. onClick sets it right before RepoAudit reads it.
	 */
	int AuditState = 1;
	Button against_btn, agreed_btn;
	EditText edit_yj;
	SharedPreferences sharedPreferences;
	/**
	 * The same placeholder image is used while loading, for an empty URI and on failure, and
	 * results are cached in memory and on disk.
	 */
	DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.go_out_photo)
			.showImageForEmptyUri(R.drawable.go_out_photo)
			.showImageOnFail(R.drawable.go_out_photo).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_audit);
		initData();
	}

	public void initData() {
		sharedPreferences = getSharedPreferences("userinfo", 0);
		((TextView) findViewById(R.id.head_title)).setText("日志审批");
		Pic = (ImageView) findViewById(R.id.Pic);
		img = (ImageView) findViewById(R.id.img);
		EditUserName = (TextView) findViewById(R.id.EditUserName);
		time = (TextView) findViewById(R.id.time);
		Remark = (TextView) findViewById(R.id.Remark);
		OutAddr = (TextView) findViewById(R.id.OutAddr);
		EditUserName.setText(getIntent().getStringExtra("EditUserName"));
		time.setText(getIntent().getStringExtra("time"));
		Remark.setText(getIntent().getStringExtra("Remark"));
		edit_yj = (EditText) findViewById(R.id.edit_yj);
		agreed_btn = (Button) findViewById(R.id.agreed_btn);
		against_btn = (Button) findViewById(R.id.against_btn);
		imageLoader.displayImage(
				SharedPreferecesUtil.getString(getApplicationContext(),
						"userinfo", "imageServerUrl")
						+ getIntent().getStringExtra("Pic"), Pic);
		// RepoClassNo 0 to 4 selects one of five report-type icons, and any other number leaves
		// the image unchanged. parseInt throws if the extra is missing or not numeric.
		switch (Integer.parseInt(getIntent().getStringExtra("RepoClassNo"))) {
		case 0:
			img.setImageResource(R.drawable.work_day_buoy);
			break;
		case 1:
			img.setImageResource(R.drawable.work_weeks_buoy);
			break;
		case 2:
			img.setImageResource(R.drawable.work_month_buoy);
			break;
		case 3:
			img.setImageResource(R.drawable.work_season_buoy);
			break;
		case 4:
			img.setImageResource(R.drawable.work_years_buoy);
			break;
		}
		agreed_btn.setOnClickListener(this);
		against_btn.setOnClickListener(this);
		ImageView image1 = (ImageView) findViewById(R.id.image1);
		ImageView image2 = (ImageView) findViewById(R.id.image2);
		ImageView image3 = (ImageView) findViewById(R.id.image3);
		// With two paths the third view is hidden, and with three paths all three are filled. In
		// any other case the whole FilesNo string is used as one path. If FilesNo is empty, all
		// three views are hidden.
		String[] str = ArrayUtils.convertStrToArray2(getIntent()
				.getStringExtra("FilesNo"));
		if (str.length == 2) {
			image3.setVisibility(View.GONE);
			imageLoader.displayImage(SharedPreferecesUtil.getString(
					getApplicationContext(), "userinfo", "imageServerUrl")
					+ str[0], image1, defaultDisplayImageOptions);
			imageLoader.displayImage(SharedPreferecesUtil.getString(
					getApplicationContext(), "userinfo", "imageServerUrl")
					+ str[1], image2, defaultDisplayImageOptions);
		} else if (str.length == 3) {
			imageLoader.displayImage(SharedPreferecesUtil.getString(
					getApplicationContext(), "userinfo", "imageServerUrl")
					+ str[0], image1, defaultDisplayImageOptions);
			imageLoader.displayImage(SharedPreferecesUtil.getString(
					getApplicationContext(), "userinfo", "imageServerUrl")
					+ str[1], image2, defaultDisplayImageOptions);
			imageLoader.displayImage(SharedPreferecesUtil.getString(
					getApplicationContext(), "userinfo", "imageServerUrl")
					+ str[2], image3, defaultDisplayImageOptions);
		} else {
			image2.setVisibility(View.GONE);
			image3.setVisibility(View.GONE);
			if (!getIntent().getStringExtra("FilesNo").equals("")) {
				imageLoader.displayImage(SharedPreferecesUtil.getString(
						getApplicationContext(), "userinfo", "imageServerUrl")
						+ getIntent().getStringExtra("FilesNo"), image1,
						defaultDisplayImageOptions);
			} else {
				image1.setVisibility(View.GONE);
			}
		}
		// Each thumbnail passes the full FilesNo string plus the name of the tapped view, so the
		// pager receives the whole attachment list and knows which view was tapped.
		image1.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),
						ViewPagerActivity.class).putExtra("urls",
						getIntent().getStringExtra("FilesNo")).putExtra("img",
						"image1"));
			}
		});
		image2.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),
						ViewPagerActivity.class).putExtra("urls",
						getIntent().getStringExtra("FilesNo")).putExtra("img",
						"image2"));
			}
		});
		image3.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),
						ViewPagerActivity.class).putExtra("urls",
						getIntent().getStringExtra("FilesNo")).putExtra("img",
						"image3"));
			}
		});
	}

	/**
	 * The method name and credentials travel as request parameters, and the GET goes to the bare
	 * networkAddr.
	 */
	public void RepoAudit() {
		RequestParams params = new RequestParams();
		params.put("method", "RepoAudit");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("id", getIntent().getStringExtra("RepoId"));
		params.put("AuditState", AuditState + "");
		// By this point onClick has already replaced an empty opinion with its default text, so
		// AuditMsg is never empty.
		params.put("AuditMsg", edit_yj.getText().toString() + "");

		HttpUtil.get(
				SharedPreferecesUtil.getString(getApplicationContext(),
						"userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart(String url) {
						MyLogger.showloge("===" + url);
					}

					@Override
					public void onSuccess(JSONObject response) {
						try {
							// Status "0" shows the server message, opens the login screen and
							// exits the activities registered with SysApplication.
							if ("0".equals(response.getString("Status"))) {
								showToast(response.getString("Message"));
								startActivity(new Intent(
										getApplicationContext(),
										LoginActivity.class));
								SysApplication.getInstance().exit();
							} else {
								showToast("审批成功");
								// On success the caller gets result code 1. Both buttons stay
								// disabled until the screen closes.
								setResult(1, new Intent(
										getApplicationContext(),
										WorkMyReceiveActivity.class));
								finish();
							}
						} catch (JSONException e) {
						}
					}

					@Override
					public void onFinish(String url) {
					}

					@Override
					public void onFailure(Throwable error) {
						// Failure re-enables both buttons so the reviewer can retry with either
						// verdict.
						agreed_btn.setEnabled(true);
						against_btn.setEnabled(true);
						showToast("审批失败");
					}
				});
	}

	public void doBack(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.agreed_btn:
			AuditState = 1;
			// Both buttons are disabled. This blocks a repeat or an opposite verdict.
			agreed_btn.setEnabled(false);
			against_btn.setEnabled(false);
			// Only an empty box is filled with the default approval text. A typed opinion is sent
			// as is.
			if (edit_yj.getText().toString().equals("")) {
				edit_yj.setText("同意");
			}
			RepoAudit();
			break;
		case R.id.against_btn:
			AuditState = -1;
			agreed_btn.setEnabled(false);
			against_btn.setEnabled(false);
			if (edit_yj.getText().toString().equals("")) {
				edit_yj.setText("不同意");
			}
			RepoAudit();
			break;
		}
	}
}
