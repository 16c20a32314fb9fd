/*
 * Shows the app catalog under a fixed header title, feeding the rows from
 * DataBaseService.getAllApp1 into AppAdapter, which itself reads getAllApp to mark apps already
 * added; the back button just finishes.
 */
package com.pelsano.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pelsano.database.DataBaseService;

public class AppCenterActivity extends TopActivity {
	private ListView listView;
	private SimpleAdapter adapter;
	DataBaseService service;
	private AppAdapter appAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_center);
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	public void initData() {
		service = new DataBaseService(this);
		((TextView) findViewById(R.id.head_title)).setText("应用中心");
		listView = (ListView) findViewById(R.id.listview);
		// Adding an app finishes this activity from inside the adapter.
		appAdapter = new AppAdapter(this, service.getAllApp1());
		listView.setAdapter(appAdapter);
	}

	public void doBack(View v) {
		finish();
	}
}
