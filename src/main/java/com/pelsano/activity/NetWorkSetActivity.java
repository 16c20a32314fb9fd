/*
 * Lets the user enter the server base address, saves it in the "userinfo" preferences under three
 * keys, and then reopens the login screen. initData fills the field from the "addrs" intent extra
 * and the saved "imageServerUrl". onClick checks the entry and commits the preferences before
 * starting LoginActivity, so the new login screen reads the new address and gets back the username
 * and password this screen received.
 */
package com.pelsano.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class NetWorkSetActivity extends TopActivity implements
		View.OnClickListener {
	
	
	/** 网络设置 */
	private EditText set;
	private Button btn_ok;
	/** 共享参数 */
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	String username,password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.network_settings);
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	public void initData() {
		sharedPreferences = getSharedPreferences("userinfo", 0);
		editor = sharedPreferences.edit();
		TextView head_title = (TextView) this.findViewById(R.id.head_title);
		head_title.setText("网络设置");
		
		set = (EditText) this.findViewById(R.id.set);//设置网络
		
		// The placeholder text means no address is set yet, so the field starts with only the
		// scheme and the cursor after it.
		if(getIntent().getStringExtra("addrs").equals("请设置网络地址")){
			
			String url= "http://";
			set.setText(url);
			set.setSelection(url.length());
		}else {
			
			set.setText(getIntent().getStringExtra("addrs"));
		}
		username=getIntent().getStringExtra("username");
		password=getIntent().getStringExtra("password");
		// Any value other than the bare scheme is replaced by the saved "imageServerUrl". That is
		// the address from an earlier save, or an empty string if nothing was saved.
		if(!"http://".equals(set.getText().toString())){
			
			set.setText(sharedPreferences.getString("imageServerUrl", ""));
		}
		btn_ok = (Button) this.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		
		
		set.setSelection(set.getText().toString().length());//将光标移至文字末尾
		
		

	}

	public void doBack(View view) {

		this.finish();

	}

	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.btn_ok:
			if(!set.getText().toString().equals("")){
				if(set.getText().toString().startsWith("http://")
						|| set.getText().toString().startsWith("https://")){
					
					// networkAddr is the typed address followed by the R.string.Addr text, and
					// NewIndexActivity sends its requests to it.
					editor.putString("networkAddr", set.getText().toString()+this.getString(R.string.Addr));//服务器地址
					editor.putString("networkUrl", set.getText().toString());//域名
					editor.putString("imageServerUrl", set.getText().toString());//OA服务器地址
					editor.commit();
					Intent intent=new Intent(this,LoginActivity.class);
					intent.putExtra("username", username);
					intent.putExtra("password", password);
					startActivity(intent);
					finish();
					// The earlier login screen is closed through its static reference, so only the
					// new one, holding the passed credentials, remains.
					LoginActivity.loginActivity.finish();//LoginActivity是登录界面，将登录界面销毁掉
				}else{
					showToast("请输入正确的网络地址");
				}
				
			}else{
				showToast("请输入网络地址");
			}
			break;

		default:
			break;
		}

	}

}
