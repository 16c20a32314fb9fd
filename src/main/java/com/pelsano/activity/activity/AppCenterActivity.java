/*
 * Lists the apps from DataBaseService.getAllApp1 through AppAdapter, which compares them with the
 * apps from getAllApp to mark those already added. Back only finishes the activity.
 */
package com.pelsano.activity.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dorroro.base.MpBaseUI;
import com.pelsano.activity.R;
import com.pelsano.activity.database.DataBaseService;

public class AppCenterActivity extends MpBaseUI {

	private SimpleAdapter adapter;
	private ListView listView;
	private AppAdapter appAdapter;
	DataBaseService service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_center);
		SysApplication.getInstance().addActivity(this);// 添加activity到application中
		initData();
	}

	public void initData() {
		service = new DataBaseService(this);
		((TextView) findViewById(R.id.head_title)).setText("应用中心");
		listView = (ListView) findViewById(R.id.listview);
		// The adapter gets this activity so that an add click can finish it.
		appAdapter = new AppAdapter(this, service.getAllApp1());

		listView.setAdapter(appAdapter);

	}

	@Override
	public void doBack(View view) {
		finish();
	}
}
