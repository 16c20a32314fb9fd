/*
 * Asks whether a document step is being completed or handed on, then opens the agree screen with
 * Flag "完成" or "转办", passing along the id and path order received from the detail screen.
 */
package com.pelsano.gov;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pelsano.activity.R;
import com.pelsano.activity.SysApplication;
import com.pelsano.activity.TopActivity;

/**
 * 公文提示框
 */
public class GovernmentTipsActivity extends TopActivity implements
		View.OnClickListener {
	Button ok, zb;
	String id, DocumentPathOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.document_tips);
		SysApplication.getInstance().addActivity(this);
		id = getIntent().getStringExtra("id");
		DocumentPathOrder = getIntent().getStringExtra("DocumentPathOrder");
		ok = (Button) findViewById(R.id.ok);
		zb = (Button) findViewById(R.id.zb);
		ok.setOnClickListener(this);
		zb.setOnClickListener(this);

	}

	// 关闭
	public void close(View paramView) {
		finish();
	}

	// 点击事件
	public void onClick(View v) {
		switch (v.getId()) {
		// Calling finish right after starting the agree screen takes this prompt off the back
		// stack, so leaving the agree screen does not return to it.
		case R.id.ok:// 完成
			startActivity(new Intent(this, GovernmentAgreeActivity.class)
					.putExtra("id", id)
					.putExtra("Flag", "完成")
					.putExtra("DocumentPathOrder", DocumentPathOrder));
			finish();
			break;
		case R.id.zb:// 转办
			startActivity(new Intent(this, GovernmentAgreeActivity.class)
					.putExtra("id", id)
					.putExtra("Flag", "转办")
					.putExtra("DocumentPathOrder", DocumentPathOrder));
			finish();
			break;
		}

	}

}
