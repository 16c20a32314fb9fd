/*
 * Lets the user pick among three actions for the document given by the id and DocumentPathOrder
 * extras. Each button opens AgreeActivity with a fixed Flag, "完成", "转办" or "加签", under request
 * code 3001. A 200 result from AgreeActivity is passed back before this screen closes.
 */
package com.pelsano.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dorroro.base.MpBaseUI;
import com.pelsano.activity.R;

public class DocumentTipsActivity extends MpBaseUI implements View.OnClickListener {
	Button ok,zb,jq;
	String id,DocumentPathOrder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.document_tips);
		// Registers this screen with the SysApplication instance, which DocumentDetailUI calls
		// exit on.
		SysApplication.getInstance().addActivity(this);
		id=getIntent().getStringExtra("id");
		DocumentPathOrder=getIntent().getStringExtra("DocumentPathOrder");
		ok=(Button) findViewById(R.id.ok);
		zb=(Button) findViewById(R.id.zb);
		jq=(Button) findViewById(R.id.jq);
		ok.setOnClickListener(this);
		zb.setOnClickListener(this);
		jq.setOnClickListener(this);
	}
	
	public void close(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			// Any extra missing from the starting Intent is null here and is forwarded as null.
			startActivityForResult(new Intent(DocumentTipsActivity.this, AgreeActivity.class).putExtra("id", id).putExtra("Flag", "完成").putExtra("DocumentPathOrder", DocumentPathOrder), 3001);
			break;
		case R.id.zb:
			startActivityForResult(new Intent(DocumentTipsActivity.this, AgreeActivity.class).putExtra("id", id).putExtra("Flag", "转办").putExtra("DocumentPathOrder", DocumentPathOrder), 3001);
			break;
		case R.id.jq:
			startActivityForResult(new Intent(DocumentTipsActivity.this, AgreeActivity.class).putExtra("id", id).putExtra("Flag", "加签").putExtra("DocumentPathOrder", DocumentPathOrder), 3001);
			break;

		default:
			break;
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Same request and result codes as in DocumentDetailUI, so a 200 from AgreeActivity
		// reaches the screen that opened this one.
		if (requestCode == 3001 && resultCode == 200) {
			setResult(200);
			finish();
		}
	}
	

}
