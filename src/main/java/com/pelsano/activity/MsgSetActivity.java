/*
 * Static notification-settings screen that shows its layout under a fixed title, registers with
 * SysApplication and closes on doBack.
 */
package com.pelsano.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class MsgSetActivity extends TopActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_set);
		SysApplication.getInstance().addActivity(this);
		initData();
	}
	public void initData(){
		TextView head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText("消息通知");
	}
	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void doBack(View v) {
		finish();
	}
}
