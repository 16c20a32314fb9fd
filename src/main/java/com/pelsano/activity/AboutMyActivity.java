/*
 * Shows a menu of five rows under the about-us title and routes each tap by view id. Three rows
 * open NotificationActivity with a title and a relative HTML path in the extras, one row opens
 * AboutActivity, and one places a phone call. The activity acts as the click listener for all five
 * rows. It also registers with SysApplication so that the application can close it.
 */
package com.pelsano.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

//关于我的
public class AboutMyActivity extends TopActivity implements View.OnClickListener
{
	LinearLayout layout1,layout2,layout3,layout4,layout5;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_my);
		SysApplication.getInstance().addActivity(this);
		initData();
	}
	
	public void initData()
	{
		TextView head_title = (TextView)findViewById(R.id.head_title);
		head_title.setText(getString(R.string.about_us));
		
		// The five rows must exist in the about_my layout, because each one gets a click listener
		// immediately after lookup.
		layout1=(LinearLayout)findViewById(R.id.layout1);
		layout2=(LinearLayout)findViewById(R.id.layout2);
		layout3=(LinearLayout)findViewById(R.id.layout3);
		layout4=(LinearLayout)findViewById(R.id.layout4);
		layout5=(LinearLayout)findViewById(R.id.layout5);
		
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		layout4.setOnClickListener(this);
		layout5.setOnClickListener(this);
	}
	
	public void doBack(View v)
	{
		finish();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.layout1:
			// Rows 1, 3 and 4 differ only in the title and the server-relative page path they put
			// in the extras.
			startActivity(new Intent(getApplicationContext(),NotificationActivity.class).putExtra("title", "欢迎页").putExtra("content", "/api/Html/About/welcome.html"));
			break;
		case R.id.layout2:
			startActivity(new Intent(this,AboutActivity.class));
			break;
		case R.id.layout3:
			startActivity(new Intent(getApplicationContext(),NotificationActivity.class).putExtra("title", "服务协议").putExtra("content", "/api/Html/About/agreement.html"));
			break;
		case R.id.layout4:
			startActivity(new Intent(getApplicationContext(),NotificationActivity.class).putExtra("title", "隐私政策").putExtra("content", "/api/Html/About/privacy.html"));
			break;
		case R.id.layout5:
			// The CALL action dials at once without showing the dialer, which Android allows only
			// when the app holds the CALL_PHONE permission.
			Intent intent=new Intent("android.intent.action.CALL",Uri.parse("tel:"+"4000000000"));
			startActivity(intent);
			break;
		}
	}
	
}
