/*
 * Shows the feedback layout, sets the header title from the feedback string resource, and closes
 * the screen on back.
 */
package com.pelsano.activity.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelsano.activity.R;

public class FeedbackActivity extends TopActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	public void initData() {
		TextView muser_nick = (TextView) findViewById(R.id.head_title);
		muser_nick.setText(getString(R.string.feedback));
	}

	@Override
	public void doBack(View view) {
	   finish();	
	}
}
