/*
 * Small choice screen opened from DocumentDetailActivity's finish button: it reads id and
 * DocumentPathOrder from the intent, and each of its two buttons forwards them to AgreeActivity
 * with a fixed Flag and then finishes itself.
 */
package com.pelsano.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class DocumentTipsActivity extends TopActivity implements View.OnClickListener{
	String id,DocumentPathOrder;
	Button ok,zb;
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
	/**
	 * Closes the screen without forwarding anything.
	 */
	public void close(View view){
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			startActivity(new Intent(this, AgreeActivity.class).putExtra("id",
					id).putExtra("Flag", "完成").putExtra("DocumentPathOrder", DocumentPathOrder));
			// Finishing right after starting AgreeActivity removes this screen from the back
			// stack.
			finish();
			break;
		case R.id.zb:
			startActivity(new Intent(this, AgreeActivity.class).putExtra("id",
					id).putExtra("Flag", "转办").putExtra("DocumentPathOrder", DocumentPathOrder));
			finish();
			break;
		}
	}
	
}
