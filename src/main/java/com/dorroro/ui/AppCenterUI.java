/*
 * App center screen. It sets its title, shows AppAdapter's database-backed list and registers with
 * SysApplication. An add in the adapter closes the screen with result 502, and the back handler
 * simply finishes.
 */
package com.dorroro.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorroro.base.MpBaseUI;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.SysApplication;

/**
 * 应用中心列表
 */
public class AppCenterUI extends MpBaseUI {
	private ListView listView;
	private AppAdapter appAdapter;
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.app_center);
		SysApplication.getInstance().addActivity(this);
		initData();
	}
	
		
	public void initData(){
		((TextView) findViewById(R.id.head_title)).setText("应用中心");
		listView=(ListView) findViewById(R.id.listview);
		appAdapter=new AppAdapter(this);
		listView.setAdapter(appAdapter);
	}
	
	/**
	 * Finishes without setting a result, so the caller receives RESULT_CANCELED instead of 502.
	 */
	@Override
	public void doBack(View view)
	{
		finish();
	}
}
