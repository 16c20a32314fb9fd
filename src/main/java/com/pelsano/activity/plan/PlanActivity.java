/*
 * Shows the plan management screen: on creation it inflates the plan layout, registers itself with
 * the shared application activity list and sets the header title. The back handler simply finishes
 * it.
 */
package com.pelsano.activity.plan;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelsano.activity.R;
import com.pelsano.activity.activity.SysApplication;
import com.pelsano.activity.activity.TopActivity;

/**
 * 计划管理
 *
 */
public class PlanActivity extends TopActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plan);
		SysApplication.getInstance().addActivity(this);
		initData();
	}
	
	public void initData(){
		TextView headTitle= (TextView) findViewById(R.id.head_title);
		headTitle.setText("计划管理");
	}

	@Override
	public void doBack(View view){
		finish();
	}
}
