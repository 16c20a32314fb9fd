/*
 * Menu screen of five rows. Three rows open NotificationActivity with a title and a
 * server-relative HTML path, one opens AboutActivity, and one dials a fixed number through
 * clickCallPhone. initData binds the rows and makes this activity their single click listener, and
 * onClick picks the action by view id.
 */
package com.pelsano.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorroro.base.MpBaseUI;
import com.pelsano.activity.R;

public class AboutMyActivity extends MpBaseUI implements View.OnClickListener {

	/**
	 * The five rows in about_my; each id must exist in that layout, or the setOnClickListener
	 * calls in initData fail with a NullPointerException.
	 */
	LinearLayout layout1;
	LinearLayout layout2;
	LinearLayout layout3;
	LinearLayout layout4;
	LinearLayout layout5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_my);
		SysApplication.getInstance().addActivity(this);// 添加activity到application中
		initData();
	}

	public void initData() {
		((TextView) findViewById(R.id.head_title)).setText(getString(R.string.about_us));
		layout1 = findViewById(R.id.layout1);
		layout2 = findViewById(R.id.layout2);
		layout3 = findViewById(R.id.layout3);
		layout4 = findViewById(R.id.layout4);
		layout5 = findViewById(R.id.layout5);
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		layout4.setOnClickListener(this);
		layout5.setOnClickListener(this);
	}

	@Override
	public void doBack(View view) {
		finish();
	}

	@Override
	public void onClick(View view) {
		Intent intent ;
		// The view id selects the target; any other view falls to default and does nothing.
		switch (view.getId()) {
		case R.id.layout1:

			// The title extra (welcome page) and the content extra, a path under /api/Html/About/,
			// go to NotificationActivity; layout3 and layout4 follow the same pattern for the
			// service agreement and the privacy policy.
			intent = new Intent(getApplicationContext(), NotificationActivity.class)
                    .putExtra("title", "欢迎页")
                    .putExtra("content", "/api/Html/About/welcome.html");
			startActivity(intent);

			break;
		case R.id.layout2:
			// Unlike the other rows, this one passes no path: AboutActivity fetches its own text
			// with an About request.
			intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.layout3:
			intent = new Intent(getApplicationContext(), NotificationActivity.class)
                    .putExtra("title", "服务协议")
                    .putExtra("content", "/api/Html/About/agreement.html");
			startActivity(intent);
			break;
		case R.id.layout4:
			intent = new Intent(getApplicationContext(), NotificationActivity.class)
                    .putExtra("title", "隐私政策")
                    .putExtra("content", "/api/Html/About/privacy.html");
			startActivity(intent);
			break;
		case R.id.layout5:
			clickCallPhone("4000000000");
			break;

		default:
			break;
		}
	}
}
