/*
 * Shows a screen titled for message notifications; it only sets the header text and closes when
 * the back control is used.
 */
package com.pelsano.activity.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelsano.activity.R;

public class MsgSetActivity extends TopActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_set);
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	public void initData() {
		TextView title = (TextView) findViewById(R.id.head_title);
		title.setText("消息通知");
	}

	/**
	 * Back simply finishes this activity.
	 */
	@Override
	public void doBack(View v) {
		finish();
	}
}
