/*
 * Runs the approval screen where the user agrees with, rejects, completes or forwards a document
 * in a workflow. The Intent supplies `id` and `Flag`, and `Flag` picks both the server method and
 * which parameters are sent. `initData` calls `DocumentAgree`, which loads the document number and
 * the next steps; when the server returns a step list, `docNextUser` then loads the candidates for
 * the chosen step. Click handlers let the user pick a step and one or more next users, and they
 * write the choice into the shared `uid` and `uname` fields. `DocumentAgreeSubmit` sends those
 * fields and, on success, replaces the whole document stack with the to-do list.
 */
package com.pelsano.gov;

import android.app.AlertDialog;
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
import com.pelsano.activity.AddContactsActivity;
import com.pelsano.activity.AddressBookActivity;
import com.pelsano.activity.LoginActivity;
import com.pelsano.activity.R;
import com.pelsano.activity.SysApplication;
import com.pelsano.activity.TopActivity;
import com.pelsano.entity.CityModel;
import com.pelsano.utils.MyLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公文流程审结同意
 * 
 * 
 */
public class GovernmentAgreeActivity extends TopActivity implements View.OnClickListener {

	/**
	 * Starts out holding the `Flag` text; the submit button refuses an empty comment.
	 */
	private EditText Comments;
	private TextView btnOk;
	private TextView PathNextUserName;
	private TextView action;
	SharedPreferences sharedPreferences;
	private LinearLayout pathLayout;
	private LinearLayout nextLayout;
	private TextView NodeName;

	String id;
	String DocumentPathOrder;
	String DocumentNo;
	String Flag;
	String method;
	private TextView next_user;
	/**
	 * `UserName` and `UserId` are parallel arrays: index i of each refers to the same candidate.
	 */
	String[] UserName = null;
	String[] UserId = null;
	/**
	 * Remembered dialog positions, so a reopened single-choice dialog shows the last pick.
	 */
	int checkedItem = 0;
	int checkedNext = 0;
	/**
	 * Comma-joined ids and names of the chosen next users. An empty `uname` means nobody is
	 * chosen, which blocks submission for every `Flag` except `不同意`.
	 */
	String uid;
	String uname = "";
	/**
	 * Both are always set from the same `Orders` value of the chosen step: `Orders` goes to
	 * `govNextUser` and `DocNextPathOrder` goes to the submit request.
	 */
	String Orders = "";
	String DocNextPathOrder = "";
	ArrayList<CityModel> clist = null;

	/**
	 * Holds one entry per selectable step, at the same index as `NodeNames` and `DocumentPathIds`;
	 * `arrayJson` holds the candidate users of the current step.
	 */
	JSONArray rootJson;
	JSONArray arrayJson;

	String[] DocumentPathIds = null;
	String[] NodeNames = null;
	/**
	 * Tick state for the multi-choice dialog, parallel to `UserName`; it is recreated on every
	 * `docNextUser` response.
	 */
	boolean[] selected;
	/**
	 * True when the server returned a step list, which makes the user picker multi-choice;
	 * otherwise it is single-choice.
	 */
	boolean flag = false;

	/**
	 * Users ticked in the multi-choice dialog, as maps with `id` and `name`. `HashMap` equality
	 * compares contents, so a freshly built map still matches for `contains` and `remove`.
	 */
	private List<Map<String, String>> list = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agree);
		// Registering with `SysApplication` lets its `exit()` close this screen too.
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	/**
	 * 初始化控件数据
	 */
	public void initData() {
		list = new ArrayList<Map<String, String>>();
		// The `userinfo` preferences supply the `UserId` and `Key` sent with every request.
		sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		((TextView) findViewById(R.id.head_title)).setText("公文审批");
		id = getIntent().getStringExtra("id");
		Flag = getIntent().getStringExtra("Flag");
		Comments = (EditText) findViewById(R.id.Comments);
		btnOk = (TextView) findViewById(R.id.btnOk);
		next_user = (TextView) findViewById(R.id.next_user);
		NodeName = (TextView) findViewById(R.id.NodeName);
		PathNextUserName = (TextView) findViewById(R.id.PathNextUserName);
		action = (TextView) findViewById(R.id.action);
		// `Flag` is shown as the action and prefilled as the comment, with the cursor at its end.
		// For example, with `同意` the comment reads `同意`, so the empty-comment check passes unless
		// the user clears it.
		action.setText(Flag);
		Comments.setText(Flag);
		Comments.setSelection(Comments.getText().toString().length());
		pathLayout = (LinearLayout) findViewById(R.id.pathLayout);
		nextLayout = (LinearLayout) findViewById(R.id.nextLayout);

		pathLayout.setOnClickListener(this);
		nextLayout.setOnClickListener(this);

		btnOk.setOnClickListener(this);
		// `Flag` must be present in the Intent, because `equals` is called on it here.
		if (Flag.equals("不同意")) {
			method = "GovNotAgreeSubmit";
			// A rejection has no next user, so the approver row is hidden.
			pathLayout.setVisibility(View.GONE);
		} else if (Flag.equals("转办")) {
			method = "Govturndo";
			next_user.setText("请选择转交人：");
		} else {
			method = "GovAgreeSubmit";
		}
		DocumentAgree(id);
	}

	/**
	 * 加载流程列表和下一个人名称
	 * 
	 * @param id
	 */
	public void DocumentAgree(String id) {
		// `GovAgree` returns the document number, the current path order and either a `data` step
		// list or comma-separated next-user fields.
		RequestParams params = new RequestParams();
		params.put("method", "GovAgree");
		params.put("UserId", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("id", id);

		// The server address is the `networkAddr` value stored in `userinfo`.
		HttpUtil.get(
				SharedPreferecesUtil.getString(getApplicationContext(),
						"userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart(String url) {
						MyLogger.showloge("===" + url);
					}

					@Override
					public void onFinish(String url) {
					}

					@Override
					public void onFailure(Throwable error) {
						showToast("您的网络不给力呀");
					}

					@Override
					public void onSuccess(JSONObject response) {
						try {
							// Status `0` sends the user to login and closes the app's activities.
							if ("0".equals(response.getString("Status"))) {
								showToast(response.getString("Message"));
								startActivity(new Intent(
										getApplicationContext(),
										LoginActivity.class));
								SysApplication.getInstance().exit();
							}
							// `GovNo` and `GovPathOrder` are kept for `docNextUser` and for the
							// submit request.
							DocumentNo = response.getString("GovNo");
							DocumentPathOrder = response
									.getString("GovPathOrder");
							// When forwarding, the next-step data is ignored, because the target
							// comes from the address book instead.
							if (!Flag.equals("转办")) {
								if (response.has("data")) {
									flag = true;
									nextLayout.setVisibility(View.VISIBLE);
									rootJson = response.getJSONArray("data");
									// The first step is the default until the user picks another
									// in the step dialog.
									Orders = rootJson.getJSONObject(0)
											.getString("Orders");
									DocNextPathOrder = rootJson.getJSONObject(0)
											.getString("Orders");
									NodeName.setText(rootJson.getJSONObject(0)
											.getString("NodeName"));
									DocumentPathIds = new String[rootJson
											.length()];
									NodeNames = new String[rootJson.length()];
									for (int i = 0; i < rootJson.length(); i++) {
										DocumentPathIds[i] = rootJson
												.getJSONObject(i).getString(
														"GovPathId");
										NodeNames[i] = rootJson
												.getJSONObject(i).getString(
														"NodeName");
									}
									// Must run after `Orders` is set, since the request sends it.
									docNextUser();
								} else {
									// With condition "与", every candidate is assigned at once.
									// With no data array they come from the PathNextUserName and
									// PathNextUserId lists, and the picker is disabled.
									if ("与".equals(response
											.getString("Conditions"))) {
										uname = response
												.getString("PathNextUserName");
										uid = response
												.getString("PathNextUserId");
										PathNextUserName.setText(uname);
										pathLayout.setClickable(false);
									} else {
										// Splits the comma lists into parallel arrays and
										// preselects the first entry. For example, `A,B` and `7,9`
										// give `uname` A and `uid` 7. An empty string splits to
										// `[""]`, so `uname` stays empty and submitting asks for a
										// pick.
										flag = false;
										UserName = response
												.getString("PathNextUserName")
												.toString().split(",");
										UserId = response
												.getString("PathNextUserId")
												.toString().split(",");
										if (UserName.length >= 1) {
											uname = UserName[0];
											uid = UserId[0];
											PathNextUserName.setText(""
													+ UserName[0]);
										}
									}
								}
							}
						} catch (JSONException e) {

						}
					}
				});
	}

	/**
	 * 加载下一个操作人
	 */
	public void docNextUser() {

		// Loads the candidates for the step in `Orders`; it runs after the first load and again
		// after each step change.
		RequestParams params = new RequestParams();
		params.put("method", "govNextUser");
		params.put("UserId", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("GovNo", DocumentNo);
		params.put("orders", Orders);

		HttpUtil.get(
				SharedPreferecesUtil.getString(getApplicationContext(),
						"userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart(String url) {
						MyLogger.showloge("===" + url);
					}

					@Override
					public void onFinish(String url) {
					}

					@Override
					public void onFailure(Throwable error) {
						showToast("您的网络不给力呀");
					}

					@Override
					public void onSuccess(JSONObject response) {
						try {
							if ("0".equals(response.getString("Status"))) {
								showToast(response.getString("Message"));
								startActivity(new Intent(
										getApplicationContext(),
										LoginActivity.class));
								SysApplication.getInstance().exit();
							} else {
								arrayJson = response.getJSONArray("data");
								UserId = new String[arrayJson.length()];
								UserName = new String[arrayJson.length()];
								selected = new boolean[arrayJson.length()];
								// Clearing `list` stops ticks made for a previous step from
								// carrying into this one.
								list.clear();
								// With several candidates, or none, the choice is cleared and the
								// picker enabled, so the user must pick. With exactly one, that
								// user is assigned and the picker is disabled. With zero,
								// `UserName` is empty, so tapping the row offers the contacts
								// screen.
								if (arrayJson.length() != 1) {
									pathLayout.setClickable(true);
									for (int i = 0; i < arrayJson.length(); i++) {
										UserId[i] = arrayJson.getJSONObject(i)
												.getString("UserId");
										UserName[i] = arrayJson
												.getJSONObject(i).getString(
														"RealName");
										selected[i] = false;
									}
									uid = "";
									uname = "";
									PathNextUserName.setText("");
								} else {
									PathNextUserName.setText(""
											+ arrayJson.getJSONObject(0)
													.getString("RealName"));
									uid = arrayJson.getJSONObject(0).getString(
											"UserId");
									uname = arrayJson.getJSONObject(0)
											.getString("RealName");
									pathLayout.setClickable(false);
								}
							}
						} catch (JSONException e) {

						}
					}
				});
	}

	/**
	 * 提交公文同意或者转办不同意
	 */
	public void DocumentAgreeSubmit() {

		// `转办` sends the path order from the Intent extra `DocumentPathOrder`, not the one the
		// server returned. `同意` and `完成` send the same set. `不同意` omits the next path order and
		// uses the key `GovPathOrder`. Any other `Flag` sends only `method`, `UserId` and `Key`.
		RequestParams params = new RequestParams();
		params.put("method", method);
		params.put("UserId", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		if (Flag.equals("转办")) {
			params.put("TargetUserId", uid);
			params.put("GovPathOrder", getIntent()
					.getStringExtra("DocumentPathOrder"));
			params.put("GovNo", DocumentNo);
			params.put("Remark", Comments.getText().toString());
		} else if (Flag.equals("同意")) {
			params.put("id", id);
			params.put("NextUserName", uname);
			params.put("NextUserId", uid);
			params.put("govPathOrder", DocumentPathOrder);
			params.put("GovNo", DocumentNo);
			params.put("Comments", Comments.getText().toString());
			params.put("Flag", Flag);
			params.put("GovNextPathOrder", DocNextPathOrder);
		} else if (Flag.equals("完成")) {
			params.put("id", id);
			params.put("NextUserName", uname);
			params.put("NextUserId", uid);
			params.put("govPathOrder", DocumentPathOrder);
			params.put("GovNo", DocumentNo);
			params.put("Comments", Comments.getText().toString());
			params.put("Flag", Flag);
			params.put("GovNextPathOrder", DocNextPathOrder);
		} else if (Flag.equals("不同意")) {
			params.put("id", id);
			params.put("NextUserName", uname);
			params.put("NextUserId", uid);
			params.put("GovPathOrder", DocumentPathOrder);
			params.put("GovNo", DocumentNo);
			params.put("Comments", Comments.getText().toString());
			params.put("Flag", Flag);

		}
		HttpUtil.get(
				SharedPreferecesUtil.getString(getApplicationContext(),
						"userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart(String url) {
						MyLogger.showloge("=======" + url);
					}

					@Override
					public void onFinish(String url) {
					}

					@Override
					public void onFailure(Throwable error) {
						// `onClick` disables the button before sending, so a failure turns it back
						// on for a retry.
						btnOk.setClickable(true);
						showToast("您的网络不给力呀");
					}

					@Override
					public void onSuccess(JSONObject response) {
						try {
							// Status `0` here is a failed submission, not a logout; the button is
							// turned back on.
							if ("0".equals(response.getString("Status"))) {
								btnOk.setClickable(true);
								showToast("失败！");
							} else {
								showToast("成功！");
								// The new list is started before GovernmentActivity.GovActivity
								// and GovernmentDetailActivity.documentDetailActivity are
								// finished. GovActivity must point to a live activity here; the
								// detail reference is null once that screen is destroyed.
								startActivity(new Intent(
												GovernmentAgreeActivity.this,
												GovernmentActivity.class)
										.putExtra("type", 0).putExtra("title",
												"待办公文"));
								GovernmentActivity.GovActivity.finish();
								if (GovernmentDetailActivity.documentDetailActivity != null)
									GovernmentDetailActivity.documentDetailActivity
											.finish();
								finish();
							}
						} catch (JSONException e) {

						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Switches on `resultCode`, not `requestCode`. Code 1 carries one user from
		// `AddressBookActivity`; code 2 carries a `CityModel` list from `AddContactsActivity`.
		switch (resultCode) {// 自定义resultCode处理上下文
		case 1:
			PathNextUserName.setText("" + data.getStringExtra("AuditUser"));
			uid = data.getStringExtra("AuditUserId");
			uname = data.getStringExtra("AuditUser");
			break;
		case 2:
			clist = (ArrayList<CityModel>) data.getSerializableExtra("clist");
			StringBuilder sb = new StringBuilder();
			StringBuilder sid = new StringBuilder();
			// Joins with a trailing comma and then drops the last character. For example, contacts
			// A/7 and B/9 give `uname` `A,B` and `uid` `7,9`.
			for (int i = 0; i < clist.size(); i++) {
				sb.append(clist.get(i).getRealName() + ",");
				sid.append(clist.get(i).getUserId() + ",");
			}
			PathNextUserName.setText("" + sb.toString()
					.substring(0, sb.toString().length() - 1));
			uname = sb.toString().substring(0, sb.toString().length() - 1);
			uid = sid.toString().substring(0, sid.toString().length() - 1);
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void doBack(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/**
		 * 点击提交或者同意按钮
		 */
		case R.id.btnOk:
			// The comment is required for every `Flag`, but `不同意` submits without a chosen user.
			if ("".equals(Comments.getText().toString())) {
				showToast("请输入审批意见！");
				return;
			} else {
				if (Flag.equals("不同意")) {
					btnOk.setClickable(false);
					DocumentAgreeSubmit();
					return;
				}
				if ("".equals(Comments.getText().toString())) {
					showToast("请输入审批意见！");
					return;
				} else {
					if (Flag.equals("不同意")) {
						btnOk.setClickable(false);
						DocumentAgreeSubmit();
					} else {
						// All other flags need a chosen user, and the message depends on whether
						// this is a forward.
						if ("".equals(uname)) {
							if (Flag.equals("转办")) {
								showToast("请选择转交人！");
							} else {
								showToast("请选择审批人！");
							}
						} else {
							btnOk.setClickable(false);
							DocumentAgreeSubmit();
						}
					}
				}
			}
			break;

		/**
		 * 点击下一个流程
		 */
		case R.id.nextLayout:
			// Picking a step updates both order fields and reloads the candidates, which resets
			// the chosen users.
			new AlertDialog.Builder(this)
					.setTitle("请选择")
					.setIcon(android.R.drawable.ic_dialog_info)
					// 指定下拉列表的显示数据
					.setSingleChoiceItems(NodeNames, checkedNext,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									checkedNext = which;
									NodeName.setText("" + NodeNames[which]);
									try {
										Orders = rootJson
												.getJSONObject(which).getString(
														"Orders");
										DocNextPathOrder = rootJson
												.getJSONObject(which).getString(
														"Orders");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									dialog.dismiss();
									docNextUser();
								}
							}).show();
			break;

		/**
		 * 点击审批人
		 */
		case R.id.pathLayout:
			// Forwarding always picks from the address book, which answers with result code 1.
			if (Flag.equals("转办")) {
				startActivityForResult(
						new Intent(this, AddressBookActivity.class).putExtra(
								"flag", "spr"), 1);
			} else {
				// With no candidate list, a one-item dialog opens `AddContactsActivity` with the
				// current `clist`, which answers with result code 2.
				if (UserName == null || UserName.length == 0) {
					String[] province = { "请选择审批人" };
					new AlertDialog.Builder(this)
							.setTitle("请选择")
							.setIcon(android.R.drawable.ic_dialog_info)
							// 指定下拉列表的显示数据
							.setSingleChoiceItems(province, 0,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											startActivityForResult(
													new Intent(
															GovernmentAgreeActivity.this,
															AddContactsActivity.class)
															.putExtra("clist",
																	clist)
															.putExtra("number",
																	2), 2);
											dialog.dismiss();
										}
									}).show();
				} else {
					if (flag) {
						new AlertDialog.Builder(this)
								.setTitle("请选择")
								.setIcon(android.R.drawable.ic_dialog_info)
								.setMultiChoiceItems(UserName, selected,
										new DialogInterface.OnMultiChoiceClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which,
													boolean isChecked) {
												Map<String, String> map = new HashMap<String, String>();
												map.put("id", UserId[which]);
												map.put("name",
														UserName[which]);
												// Keeping `selected` in step with the ticks makes a
												// reopened dialog show the earlier picks.
												selected[which] = isChecked;
												if (isChecked) {
													if (!list.contains(map)) {
														list.add(map);
													}
												} else {
													if (list.contains(map)) {
														list.remove(map);
													}
												}
											}
										})
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Names and ids are joined in the order they were
												// ticked, with the trailing comma removed.
												// Confirming with nothing ticked clears the choice.
												if (list.size() != 0) {
													StringBuilder sb = new StringBuilder();
													StringBuilder sid = new StringBuilder();
													for (int i = 0; i < list
															.size(); i++) {
														sb.append(list.get(i)
																.get("name")
																+ ",");
														sid.append(list.get(i)
																.get("id")
																+ ",");
													}
													PathNextUserName.setText(""
															+ sb.toString()
																	.substring(
																			0,
																			sb.toString()
																					.length() - 1));
													uname = sb
															.toString()
															.substring(
																	0,
																	sb.toString()
																			.length() - 1);
													uid = sid
															.toString()
															.substring(
																	0,
																	sid.toString()
																			.length() - 1);
												} else {
													PathNextUserName.setText("");
													uname = "";
													uid = "";
												}

											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										}).show();
					} else {
						new AlertDialog.Builder(this)
								.setTitle("请选择")
								.setIcon(android.R.drawable.ic_dialog_info)
								.setSingleChoiceItems(UserName, checkedItem,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Single choice replaces `uid` and `uname` with the
												// one picked candidate.
												checkedItem = which;
												uid = UserId[which];
												uname = UserName[which];
												PathNextUserName
														.setText(""
																+ UserName[which]);
												dialog.dismiss();
											}
										}).show();
					}
				}
			}
			break;
		}
	}
}
