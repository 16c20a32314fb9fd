/*
 * Shows the download list screen: it inflates its layout, registers itself with the shared
 * SysApplication instance, sets the header title, and closes when back is pressed.
 */
package com.pelsano.gxyp;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelsano.activity.R;
import com.pelsano.activity.SysApplication;
import com.pelsano.activity.TopActivity;

public class DownloadNetdiskActivity  extends TopActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.netdisk_download);
		SysApplication.getInstance().addActivity(this);
		
		initData();
	
	}
	
	public void initData(){
		TextView headTitle = (TextView) findViewById(R.id.head_title);
		headTitle.setText("下载列表");
	}
	
	/**
	 * Finishing returns control to whatever launched this screen, such as the tab host that lists
	 * it as a tab.
	 */
	public void doBack(View view) {
		finish();
	}
}
