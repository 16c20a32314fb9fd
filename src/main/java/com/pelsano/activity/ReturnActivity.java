/*
 * Lets the user send a document back to an earlier approval step. onCreate calls initData, which
 * reads the document id and Flag from the intent, prefills the comment box and calls
 * DocumentReturn. DocumentReturn fetches the document number, the current path order and the list
 * of return steps. The user picks a step through the dialog on pathLayout, which sets uid and
 * uname. btnOk then calls DocumentReturnSubmit, which sends back the fetched DocumentNo and
 * DocumentPathOrder, so it depends on the fetch having finished. On success it opens the pending
 * list and closes the older document screens.
 */
package com.pelsano.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.SharedPreferecesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ReturnActivity extends TopActivity implements View.OnClickListener {

	/**
	 * Document id from the intent extra "id", sent with both the fetch and the submit request.
	 */
	String id;
	private TextView action;
	private TextView btnOk;
	private EditText Comments;

	/**
	 * DocumentNo and DocumentPathOrder stay null until DocumentReturn's response fills them; the
	 * submit request echoes them back unchanged.
	 */
	String DocumentNo;
	String DocumentPathOrder;
	private TextView PathNextUserName;
	SharedPreferences sharedPreferences;
	private LinearLayout pathLayout;
	String Flag;

	
	/**
	 * UserName and UserId are parallel arrays split from comma-separated response fields, paired
	 * by index: "A,B" with "3,5" means picking B sends 5.
	 */
	String[] UserName=null;
	String[] UserId=null;
	/**
	 * Index preselected in the step dialog; each pick updates it, so reopening the dialog shows
	 * the last choice.
	 */
	int checkedItem = 0;
	/**
	 * An empty uname means no step is chosen, and onClick refuses to submit while it stays empty.
	 */
	String uname="";
	String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.document_return1);

		SysApplication.getInstance().addActivity(this);

		initData();
	}

	public void initData() {

		// The "userinfo" preferences supply the UserId and Key sent with every request.
		sharedPreferences = this.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		

		TextView head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText("公文退回");

		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		Flag = intent.getStringExtra("Flag");
		
		Comments = (EditText) findViewById(R.id.Comments);

		btnOk = (TextView) findViewById(R.id.btnOk);
		PathNextUserName = (TextView) findViewById(R.id.PathNextUserName);
		action= (TextView) findViewById(R.id.action);
		
		action.setText(Flag);
		
		// The comment box is prefilled with Flag, and the cursor is moved to the end so typing
		// appends to it.
		Comments.setText(Flag);
		CharSequence text =Comments.getText();
		 if(text instanceof Spannable){
		  Spannable spanText = (Spannable)text;
		  Selection.setSelection(spanText, text.length());
		 }

		pathLayout = (LinearLayout) findViewById(R.id.pathLayout);
		pathLayout.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		DocumentReturn(id);

		

	}
	
	/**
	 * Loads the return-step data for one document and preselects the first step.
	 */
	public void DocumentReturn(String id) {

		RequestParams requestParams = new RequestParams();

		requestParams.put("method","DocumentReturn");
		requestParams.put("UserId",sharedPreferences.getString("UserId", ""));
		requestParams.put("Key",sharedPreferences.getString("Key", ""));

		requestParams.put("id",id);
		
		
		HttpUtil.get(SharedPreferecesUtil.getString(this.getApplicationContext(), "userinfo",
				"networkAddr"), requestParams, new JsonHttpResponseHandler() {
			public void onStart(String url) {

				System.out.println("===" + url);

			}

			public void onSuccess(JSONObject responseObject) {
				try {

					// Status "0" is handled as a rejected session: the message is shown, the login
					// screen is opened and the app exits.
					if ("0".equals(responseObject.getString("Status"))) {

						showToast(responseObject.getString("Message"));

						startActivity(new Intent(getApplicationContext(),
								LoginActivity.class));
						SysApplication.getInstance().exit();

					}
						
					DocumentNo=responseObject.getString("DocumentNo");
					DocumentPathOrder=responseObject.getString("DocumentPathOrder");

					// String.split always yields at least one element, so an empty ReturnPath
					// gives one empty name; uname then stays "" and submission is still blocked.
					UserName = responseObject.getString("ReturnPath")
				            .toString().split(",");
					UserId = responseObject.getString("ReturnPathOrders")
							.toString().split(",");
					
					if(UserName.length>=1){
						uname=UserName[0];
				        uid=UserId[0];
				        PathNextUserName.setText(""+UserName[0]);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					showToast("失败！");
				}

			}

			public void onFinish(String url) {
			}

			public void onFailure(Throwable error) {
				showToast("您的网络不给力呀");

			}
		});

	}

	
	
	/**
	 * Sends the chosen step order (uid), the fetched document fields, the typed comment and Flag.
	 */
	public void DocumentReturnSubmit() {

		RequestParams requestParams = new RequestParams();

		requestParams.put("method","DocumentReturnSubmit");
		requestParams.put("UserId",sharedPreferences.getString("UserId", ""));
		requestParams.put("Key",sharedPreferences.getString("Key", ""));

		requestParams.put("id",id);

		requestParams.put("ReturnPathOrders",uid);
		requestParams.put("DocumentPathOrder",DocumentPathOrder);
		requestParams.put("DocumentNo",DocumentNo);
		requestParams.put("Comments",Comments.getText().toString());
		requestParams.put("Flag",Flag);
		
		HttpUtil.get(SharedPreferecesUtil.getString(this.getApplicationContext(), "userinfo",
				"networkAddr"), requestParams, new JsonHttpResponseHandler() {
			public void onStart(String url) {

				System.out.println("===" + url);

				// The progress dialog opened here is closed in onFinish or onFailure.
				showProgressDialog();
			}

			public void onSuccess(JSONObject responseObject) {
				try {

					if ("0".equals(responseObject.getString("Status"))) {

						showToast("失败！");
						// onClick disabled the button before sending, so every failure path
						// re-enables it to allow a retry.
						btnOk.setClickable(true);

					} else {

						showToast("成功！");
						
						// On success the pending-approval list is opened and the earlier list and
						// detail screens are finished through their static references before this
						// one closes.
						startActivity(new Intent(ReturnActivity.this , DocumentActivity.class).putExtra("type", 0).putExtra("title", "待我审批"));
						
						DocumentActivity.documentActivity.finish();
						if (DocumentDetailActivity.documentDetailActivity != null) {
							DocumentDetailActivity.documentDetailActivity.finish();
						}
						
						finish();

					}

				} catch (JSONException e) {
					e.printStackTrace();
					showToast("失败！");
					btnOk.setClickable(true);
				}

			}

			public void onFinish(String url) {
				removeProgressDialog();
			}

			public void onFailure(Throwable error) {
				showToast("您的网络不给力呀");
				removeProgressDialog();
				btnOk.setClickable(true);

			}
		});

	}


	public void doBack(View view) {

		finish();

		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		
		case R.id.btnOk:
			
			if("".equals(Comments.getText().toString())){
				showToast("请输入审批意见！");
				return ;
			}
			if("".equals(uname)){
				showToast("请选择退回步骤名称！");
				return ;
			}

			// Disabled before sending so repeated taps cannot submit twice while the request is
			// pending.
			btnOk.setClickable(false);
			DocumentReturnSubmit();
		
 
			break;
			
		case R.id.pathLayout:

			// Lists the UserName entries; a pick copies the name and id at the same index into
			// uname and uid.
			new AlertDialog.Builder(this).setTitle("请选择")// 设置对话框标题
			.setIcon(android.R.drawable.ic_dialog_info)
			.setSingleChoiceItems(UserName, checkedItem,// 默认的选项
					new DialogInterface.OnClickListener() {// 点击的哪一个clicked（其自定义序号，顺序0，1，2，3，4，5，6...）
						public void onClick(DialogInterface dialog, int which) {
							checkedItem = which;
							uid=UserId[which];
							uname=UserName[which];
							PathNextUserName.setText(""+UserName[which]);
							dialog.dismiss();// 关闭对话框

						}
					})
			.show();
			
			break;

		}

	}

}
