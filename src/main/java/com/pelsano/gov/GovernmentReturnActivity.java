/*
 * Returns an official document to an earlier step of its flow. initData prefills the comment box
 * with the Flag label and calls DocumentReturn, which loads the document number, the current path
 * order and the steps the document may go back to, selecting the first. The pathLayout dialog lets
 * the user pick another step. The send button checks the comment and the step before
 * DocumentReturnSubmit posts them, and on success the to-do list is reopened while this screen and
 * the detail screen are closed.
 */
package com.pelsano.gov;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.activity.LoginActivity;
import com.pelsano.activity.R;
import com.pelsano.activity.SysApplication;
import com.pelsano.activity.TopActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退回
 */
public class GovernmentReturnActivity extends TopActivity implements View.OnClickListener {

	private EditText Comments;
	private TextView btnOk, PathNextUserName, action;
	private LinearLayout pathLayout;
	/**
	 * UserName and UserId are parallel arrays split from ReturnPath and ReturnPathOrders.
	 * UserName[i] is the label shown for the step whose order is UserId[i].
	 */
	String[] UserName = null;
	String[] UserId = null;
	int checkedItem = 0;
	String id, Flag, DocumentNo, DocumentPathOrder, uid;
	/**
	 * Name of the selected step. It starts empty, and onClick refuses to submit while it is empty.
	 */
	String uname = "";
	SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.document_return1);
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	// 初始化数据
	public void initData() {
		sharedPreferences = this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		((TextView) findViewById(R.id.head_title)).setText("公文退回");
		id = getIntent().getStringExtra("id");
		Flag = getIntent().getStringExtra("Flag");
		Comments = (EditText) findViewById(R.id.Comments);
		btnOk = (TextView) findViewById(R.id.btnOk);
		// 下一步名称
		PathNextUserName = (TextView) findViewById(R.id.PathNextUserName);
		action = (TextView) findViewById(R.id.action);
		action.setText(Flag);
		// The comment starts as the Flag text with the cursor at its end, so the empty-comment
		// check fires only if the user deletes that text.
		Comments.setText(Flag);
		Comments.setSelection(Comments.getText().toString().length());
		pathLayout = (LinearLayout) findViewById(R.id.pathLayout);
		pathLayout.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		DocumentReturn(id);
	}

	/**
	 * 退回请求
	 * 
	 * @param id
	 */

	public void DocumentReturn(String id) {
		RequestParams params = new RequestParams();
		params.put("method", "GovReturn");
		params.put("UserId", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("id", id);
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart(String url) {
						System.out.println("===" + url);
					}

					@Override
					public void onFinish(String url) {

					}

					@Override
					public void onSuccess(JSONObject jsObj) {
						try {
							if ("0".equals(jsObj.getString("Status"))) {

								showToast(jsObj.getString("Message"));
								startActivity(new Intent(
										getApplicationContext(),
										LoginActivity.class));
								SysApplication.getInstance().exit();

							}
							DocumentNo = jsObj.getString("GovNo");// 公文编号
							DocumentPathOrder = jsObj.getString("GovPathOrder");// 公文当前的流程顺序
							// Example: ReturnPath "A,B" with ReturnPathOrders "2,5" selects step A
							// with order 2 first. An empty ReturnPath splits into one empty
							// string, so uname stays empty and submission is refused until a
							// non-empty step is chosen.
							UserName = jsObj.getString("ReturnPath").toString()
									.split(",");
							UserId = jsObj.getString("ReturnPathOrders")
									.toString().split(",");// 退回步骤连接
							// 获取返回步骤第一个
							if (UserName.length >= 1) {
								uname = UserName[0];
								uid = UserId[0];
								PathNextUserName
										.setText(UserName[0] + "");
							}
						} catch (JSONException e1) {
							UserName = null;
						}
					}

					@Override
					public void onFailure(Throwable error) {
						showToast("您的网络不给力呀");
					}

				});
	}

	/**
	 * 提交退回
	 */
	public void DocumentReturnSubmit() {
		RequestParams params = new RequestParams();
		params.put("method", "GovReturnSubmit");
		params.put("UserId", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("id", id);
		// uid is the order of the chosen step, while GovPathOrder and GovNo repeat the values
		// loaded by DocumentReturn, so this request relies on that response having been handled.
		params.put("ReturnPathOrders", uid);// 退回步骤排序程
		params.put("GovPathOrder", DocumentPathOrder);//公文当前流程顺序
		params.put("GovNo", DocumentNo);//公文编号
		params.put("Comments", Comments.getText().toString());//审批意见
		params.put("Flag", Flag);
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart(String url) {

						System.out.println("===" + url);

					}

					@Override
					public void onFinish(String url) {
						// Turns the send button back on after onClick disabled it, so another tap
						// is possible once any request finishes.
						btnOk.setClickable(true);
					}

					@Override
					public void onSuccess(JSONObject jsObj) {
						try {
							// Any Status other than "0" counts as success.
							if ("0".equals(jsObj.getString("Status"))) {
								showToast("失败！");
							} else {
								showToast("成功！");
								startActivity(new Intent(
										GovernmentReturnActivity.this,
										GovernmentActivity.class).putExtra(
										"type", 0).putExtra("title", "待办公文"));
								// Reopens the to-do list (type 0) and closes the old list and
								// detail screens through their static references. The list's
								// must be set by then; the detail's is null once it is destroyed.
								GovernmentActivity.GovActivity.finish();
								if (GovernmentDetailActivity.documentDetailActivity != null)
									GovernmentDetailActivity.documentDetailActivity.finish();
								finish();
							}
						} catch (JSONException e1) {
							showToast("失败！");
						}
					}

					@Override
					public void onFailure(Throwable error) {
						showToast("您的网络不给力呀");
					}

				});

	}

	// 返回
	public void doBack(View paramView) {
		finish();
	}

	// 点击事件
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOk:// 发送
			if ("".equals(Comments.getText().toString())) {
				showToast("请输入审批意见！");
			} else if ("".equals(uname)) {
				showToast("请选择退回步骤名称！");
			} else {
				// Disabling the button before sending blocks a second submission while the request
				// is pending.
				btnOk.setClickable(false);
				DocumentReturnSubmit();
			}
			break;
		case R.id.pathLayout:// 下一步退回步骤选择
			// The dialog opens on checkedItem, so it highlights the last choice. Picking an entry
			// updates the step order, the name and the label together.
			new AlertDialog.Builder(this)
					.setTitle("请选择")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(UserName, checkedItem,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									checkedItem = which;
									uid = UserId[which];
									uname = UserName[which];
									PathNextUserName
											.setText(UserName[which] + "");
									dialog.dismiss();
								}
							}).show();
			break;

		default:
			break;
		}
	}
}
