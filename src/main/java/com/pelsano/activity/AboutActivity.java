/*
 * Shows the about-us screen. On creation it sets the header title, requests the About content from
 * the server address stored under "userinfo", and renders the returned HTML into one TextView. A
 * progress dialog shows when the request starts and is removed on finish or failure. A reply with
 * Status "0" ends the session instead: it shows the server message, opens the login screen and
 * closes the activities registered with SysApplication.
 */
package com.pelsano.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.ioc.IocView;
import com.android.util.SharedPreferecesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends TopActivity 
{
	@IocView(id=R.id.about_us)TextView aboutUs;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		// Registering here lets SysApplication.exit() close this screen when a reply reports
		// Status "0".
		SysApplication.getInstance().addActivity(this);
		initData();
	}
	
	public void initData()
	{
		TextView head_title = (TextView)findViewById(R.id.head_title);
		head_title.setText(getString(R.string.about_us));
		About();
	}
	
	
	//关于我们接口
	public void About()
	{
		RequestParams params = new RequestParams();
		params.put("method", "About");
		// The user id and Key are read from the "userinfo" preferences on each call, so the
		// request always uses the stored session values.
		params.put("userid", SharedPreferecesUtil.getString(this, "userinfo", "UserId"));
		params.put("Key", SharedPreferecesUtil.getString(this, "userinfo", "Key"));
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler()
		{
			@Override
			public void onStart(String url) 
			{
				System.out.println("==="+url);
				showProgressDialog();
			}
			@Override
			public void onSuccess(JSONObject response)
			{
				try 
				{
					if("0".equals(response.getString("Status")))
					{
						showToast(response.getString("Message"));
						startActivity(new Intent(getApplicationContext(), LoginActivity.class));
					    SysApplication.getInstance().exit();
						return;
					}
				 // Content is parsed with Html.fromHtml, so markup from the server shows as styled
				 // text rather than as raw tags.
				 aboutUs.setText(Html.fromHtml(response.getString("Content")));
				
				} 
				catch (JSONException e)
				{
					showToast(e.getMessage());
				}
			}
			@Override
			public void onFinish(String url) 
			{
				removeProgressDialog();
			}
			
			@Override
			public void onFailure(Throwable error) 
			{
				removeProgressDialog();
			}
		});
	}
	public void doBack(View v)
	{
		finish();
	}
	
}
