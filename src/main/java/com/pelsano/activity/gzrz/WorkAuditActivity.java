/*
 * Shows one work report for approval, filling text, a picture, a period icon and up to three
 * attachment thumbnails from the starting Intent's extras. The approver taps agree or disagree;
 * onClick sets AuditState to 1 or -1, fills in a default opinion if none was typed, disables both
 * buttons and calls RepoAudit. RepoAudit sends a GET with the stored UserId and Key from the
 * "userinfo" preferences. A Status of "0" sends the user to LoginActivity and exits the app, any
 * other status returns result 1 and closes, and a failed request re-enables both buttons.
 */
package com.pelsano.activity.gzrz;

import android.content.Context;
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
import com.pelsano.activity.R;
import com.pelsano.activity.activity.LoginActivity;
import com.pelsano.activity.activity.SysApplication;
import com.pelsano.activity.activity.TopActivity;
import com.pelsano.activity.utils.ArrayUtils;
import com.pelsano.activity.utils.MyLogger;
import com.pelsano.activity.wcdj.ViewPagerActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志  审批  详情
 */
public class WorkAuditActivity extends TopActivity implements View.OnClickListener {
	SharedPreferences sharedPreferences;
	TextView EditUserName,time,Remark,OutAddr;
	EditText edit_yj;
	Button agreed_btn,against_btn;
	/**
	 * Overwritten by onClick before every request: 1 means agree, -1 means disagree.
	 */
	int  AuditState = 1;
	ImageView img,Pic;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_audit);
		initData();
	}

	public void initData() {
		// RepoAudit reads credentials from this, so it depends on initData having run.
		sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		((TextView)findViewById(R.id.head_title)).setText("日志审批");
		Pic = (ImageView)findViewById(R.id.Pic);
		img = (ImageView)findViewById(R.id.img);
		EditUserName = (TextView)findViewById(R.id.EditUserName);
		time = (TextView)findViewById(R.id.time);
		Remark = (TextView)findViewById(R.id.Remark);
		OutAddr = (TextView)findViewById(R.id.OutAddr);
		EditUserName.setText(getIntent().getStringExtra("EditUserName"));
		time.setText(getIntent().getStringExtra("time"));
		Remark.setText(getIntent().getStringExtra("Remark"));
		
		edit_yj = (EditText)findViewById(R.id.edit_yj);
		agreed_btn = (Button)findViewById(R.id.agreed_btn);
		against_btn= (Button)findViewById(R.id.against_btn);
		imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl") 
				+getIntent().getStringExtra("Pic"), Pic);
		// RepoClassNo must be a decimal integer string; 0 to 4 pick the day, week, month, season
		// or year icon, and any other number leaves the layout's image.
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
		//**拿到控件 显示隐藏  获取所有的网址 赋值给每个隐藏了的图片控件
		//动态设置要显示的布局
		ImageView image1 = (ImageView) findViewById(R.id.image1);
		ImageView image2 = (ImageView) findViewById(R.id.image2);
		ImageView image3 = (ImageView) findViewById(R.id.image3);
		// The number of parts decides how many thumbnails show; e.g. 2 parts fill image1 and
		// image2 and hide image3.
		String[] arr = ArrayUtils.convertStrToArray2(getIntent().getStringExtra("FilesNo"));
	    if(arr.length==2){//动态设置三个图片的显示隐藏
	    	image3.setVisibility(View.GONE);
	  	    imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+arr[0], image1, defaultDisplayImageOptions);
	  	    imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+arr[1], image2, defaultDisplayImageOptions);
	    }else if(arr.length==3){
	 	    imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+arr[0], image1, defaultDisplayImageOptions);
	 	    imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+arr[1], image2, defaultDisplayImageOptions);
	 	    imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+arr[2] , image3, defaultDisplayImageOptions);
	    }else{
	    	image2.setVisibility(View.GONE);
	    	image3.setVisibility(View.GONE);
	    	if (!getIntent().getStringExtra("FilesNo").equals("")) {
	    		imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl") + 
	    				getIntent().getStringExtra("FilesNo"), image1, defaultDisplayImageOptions);
			}else {
				image1.setVisibility(View.GONE);
			}
	    }
	    // Each thumbnail opens the pager with the whole raw FilesNo string and the name of the
	    // tapped view.
	    image1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), ViewPagerActivity.class).putExtra("urls", getIntent().getStringExtra("FilesNo")).putExtra("img", "image1"));
			}
		});
	    image2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), ViewPagerActivity.class).putExtra("urls", getIntent().getStringExtra("FilesNo")).putExtra("img", "image2"));
			}
		});
	    image3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), ViewPagerActivity.class).putExtra("urls", getIntent().getStringExtra("FilesNo")).putExtra("img", "image3"));
			}
		});
	}
	
	/**
	 * A field initializer, so it is ready before onCreate calls initData.
	 */
	DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.go_out_photo) //加载中显示的图片
			.showImageForEmptyUri(R.drawable.go_out_photo) //空uri的时候显示的图片
			.showImageOnFail(R.drawable.go_out_photo) //加载失败显示的图片
			.cacheInMemory(true) //是否缓存到内存
			.cacheOnDisc(true)  //是否缓存到sd卡
			.considerExifParams(true)
			.build();
	//审批
	public void RepoAudit() {
		RequestParams params = new RequestParams();
		params.put("method","RepoAudit");
		params.put("userid",sharedPreferences.getString("UserId", ""));
		params.put("Key",sharedPreferences.getString("Key", ""));
		params.put("id",getIntent().getStringExtra("RepoId"));
		params.put("AuditState",""+AuditState);
		// The typed opinion, which onClick has already replaced with a default word if it was
		// empty.
		params.put("AuditMsg",""+edit_yj.getText().toString());
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr") , params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart(String url) {
						MyLogger.showloge("===onStart");
					}
					@Override
					public void onSuccess(JSONObject response) {
						try {
							if("0".equals(response.getString("Status"))){
								showToast(response.getString("Message"));
								// This path and the success path leave both buttons disabled,
								// since the screen is replaced or closed.
								startActivity(new Intent(getApplicationContext(), LoginActivity.class));
								SysApplication.getInstance().exit();
							}else {
								showToast("审批成功");
								// Result code 1 reports to the caller that an approval was sent.
								setResult(1, new Intent(getApplicationContext(), WorkMyReceiveActivity.class));
								finish();
							}
						} catch (JSONException e) {
						}
					}
					@Override
					public void onFailure(Throwable error) {
						showToast("审批失败");
						agreed_btn.setEnabled(true);
						against_btn.setEnabled(true);
					}
					@Override
					public void onFinish(String url) {
					}
				});
	}
	
	@Override
	public void doBack(View v) {
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.agreed_btn://同意
			AuditState = 1;
			// Both buttons are disabled, which blocks a repeat tap or a second choice.
			agreed_btn.setEnabled(false);
			against_btn.setEnabled(false);
			// An empty opinion becomes "同意", so the request always carries some text for this
			// choice.
			if (edit_yj.getText().toString().equals("")) {
				edit_yj.setText("同意");
			}
			RepoAudit();
			break;
		case R.id.against_btn://不同意
			// Disagree sends -1, with "不同意" as the default opinion.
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
