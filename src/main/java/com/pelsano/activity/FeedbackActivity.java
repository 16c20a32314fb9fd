/*
 * Static feedback screen that only sets the header title from R.string.feedback and registers with
 * SysApplication; doBack finishes it.
 */
package com.pelsano.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class FeedbackActivity extends TopActivity{
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		SysApplication.getInstance().addActivity(this);
		initData();
	}
	public void initData(){
		TextView head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText(getString(R.string.feedback));
	}
	public void doBack(View view) {
		finish();
	}
	
}
