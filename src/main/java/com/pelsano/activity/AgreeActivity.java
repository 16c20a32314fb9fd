/*
 * Runs one approval step on a document: the user agrees, disagrees, completes or transfers it,
 * picks who handles it next, and the choice is sent to the server. The decision text passed in the
 * Intent's "Flag" extra sets the server method, the default comment text and which selectors are
 * shown. Opening the screen calls DocumentAgree, which may load a list of next nodes and then call
 * docNextUser to load that node's candidate users. Dialogs and picker activities fill the shared
 * uid/uname pair, and the OK button sends it through DocumentAgreeSubmit. Orders,
 * DocNextPathOrder, UserId/UserName and selected are written by the network callbacks and read
 * later by the click handlers.
 */
package com.pelsano.activity;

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
import com.pelsano.entity.CityModel;
import com.pelsano.utils.MyLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgreeActivity extends TopActivity implements View.OnClickListener {
	private TextView btnOk;
	private LinearLayout pathLayout,nextLayout;
	private EditText Comments;
	/**
	 * Parallel arrays: index i of UserName and index i of UserId describe the same candidate.
	 * Either DocumentAgree (from comma-separated strings) or docNextUser (from the "data" array)
	 * fills them.
	 */
	String[] UserName = null;
	String[] UserId = null;
	String id;
	String DocumentNo, DocumentPathOrder, Orders, method;
	SharedPreferences sharedPreferences;
	/**
	 * rootJson holds the next-node list from DocumentAgree and is read again when the user picks
	 * another node; arrayJson holds the latest candidate-user list from docNextUser.
	 */
	JSONArray arrayJson,rootJson;

    /* 要选择的列表项 */
	boolean[] selected;
	/**
	 * Remembered dialog positions, so each single-choice dialog reopens with the last pick
	 * highlighted.
	 */
	int checkedItem = 0;
	int checkedNext = 0;
	private TextView next_user,NodeName;
	private TextView PathNextUserName;
	private TextView action;
	/* 选择的结果 */
	private List<Map<String, String>> list = null;
	/**
	 * uid and uname hold the chosen next handler(s). When several are chosen they are comma-joined
	 * in the same order, e.g. "3,7" and "A,B". An empty uname blocks submission for every flag
	 * except disagree.
	 */
	String uid, uname = "", Flag, DocNextPathOrder;
	ArrayList<CityModel> clist = null;
	/**
	 * True once DocumentAgree returned a "data" node list. The path picker then uses the
	 * multi-choice dialog instead of the single-choice one.
	 */
	boolean flag;
	/**
	 * Parallel to rootJson: index i holds the DocumentPathId and NodeName of node i, and NodeNames
	 * feeds the node dialog.
	 */
	String[] DocumentPathIds,NodeNames;

	/**
	 * Resets the per-screen state before initData, because initData ends by starting the first
	 * request, whose callbacks write these fields.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.agree);
		SysApplication.getInstance().addActivity(this);
		Orders = "";
		uname = "";
		DocNextPathOrder = "";
		clist = null;
		DocumentPathIds = null;
		NodeNames = null;
		flag = false;
		list = new ArrayList<Map<String, String>>();
		initData();
		registerListener();
	}

	/**
	 * Reads the decision flag and document id from the Intent, then picks the server method.
	 * Disagree hides the next-handler row, transfer relabels it, and any other flag uses the agree
	 * submit method.
	 */
	public void initData() {
		sharedPreferences = this.getSharedPreferences("userinfo",Context.MODE_PRIVATE);
		TextView head_title = (TextView) this.findViewById(R.id.head_title);
		head_title.setText("公文审批");
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		Flag = intent.getStringExtra("Flag");

		Comments = (EditText) this.findViewById(R.id.Comments);
		btnOk = (TextView) this.findViewById(R.id.btnOk);
		next_user = (TextView) this.findViewById(R.id.next_user);
		
		NodeName = (TextView) this.findViewById(R.id.NodeName);
		PathNextUserName = (TextView) this.findViewById(R.id.PathNextUserName);
		action = (TextView) this.findViewById(R.id.action);
		action.setText(Flag);

		// The decision word becomes the default comment and the cursor is placed after it. This
		// way the "comment required" check on OK passes unless the user clears the text.
		Comments.setText(Flag);
		Comments.setSelection(Comments.getText().toString().length());

		pathLayout = (LinearLayout) this.findViewById(R.id.pathLayout);
		nextLayout = (LinearLayout) this.findViewById(R.id.nextLayout);
		if (Flag.equals("不同意")) {
			method = "DocumentNotAgreeSubmit";
			pathLayout.setVisibility(View.GONE);
		} else if (Flag.equals("转办")) {
			method = "docturndo";
			next_user.setText("请选择转交人：");
		} else {
			method = "DocumentAgreeSubmit";
		}
		// Must run last, since its callbacks use the views and the method/Flag values set above.
		DocumentAgree(id);
	}

	public void registerListener() {
		pathLayout.setOnClickListener(this);
		nextLayout.setOnClickListener(this);
		btnOk.setOnClickListener(this);

	}

	/**
	 * Loads the document's current state: DocumentNo and DocumentPathOrder, plus either a list of
	 * possible next nodes ("data") or fixed next users as comma-separated strings. A "Status" of
	 * "0" shows the server message, opens the login screen and exits the app.
	 */
	public void DocumentAgree(final String id) {
		RequestParams params = new RequestParams();
		params.put("method", "DocumentAgree");
		params.put("UserId", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("id", id);
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(),
				"userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart(String apiName) {
						MyLogger.showloge("===" + apiName);
					}

					@Override
					public void onSuccess(JSONObject response) {
						try {
							if ("0".equals(response.getString("Status"))) {
								showToast(response.getString("Message"));
								startActivity(new Intent(getApplicationContext(),LoginActivity.class));
								SysApplication.getInstance().exit();
							}
							DocumentNo = response.getString("DocumentNo");
							DocumentPathOrder = response.getString("DocumentPathOrder");
							
							// For a transfer none of the next-step data is used; the target comes
							// from the address book instead.
							if (!Flag.equals("转办")) { 
								if (response.has("data")) {
									flag = true;
									nextLayout.setVisibility(View.VISIBLE);
									rootJson = response.getJSONArray("data");
									// The first node is selected by default. Its Orders value is
									// copied into both Orders (sent to docNextUser) and
									// DocNextPathOrder (sent on submit).
									Orders = rootJson.getJSONObject(0).getString("Orders");
									DocNextPathOrder = rootJson.getJSONObject(0).getString("Orders");
									NodeName.setText(rootJson.getJSONObject(0).getString("NodeName"));

									DocumentPathIds = new String[rootJson.length()];
									NodeNames = new String[rootJson.length()];

									for (int i = 0; i < rootJson.length(); i++) {
										DocumentPathIds[i] = rootJson.getJSONObject(i).getString("DocumentPathId");
										NodeNames[i] = rootJson.getJSONObject(i).getString("NodeName");
									}
									
									docNextUser();

								} else {
									flag = false;
									// Example: "A,B" and "3,7" split into {"A","B"} and {"3","7"}.
									// Only the first pair is preselected; the path dialog lets the
									// user pick another by index.
									UserName = response.getString("PathNextUserName").toString().split(",");
									UserId = response.getString("PathNextUserId").toString().split(",");

									if (UserName.length >= 1) {
										uname = UserName[0];
										uid = UserId[0];
										PathNextUserName.setText("" + UserName[0]);
									}

								}
							}
						} catch (JSONException e) {
						}
					}

					@Override
					public void onFailure(Throwable error) {
						showToast("您的网络不给力呀");
					}

					@Override
					public void onFinish(String apiName) {
					}
				});
	}

	/**
	 * Loads the candidate users for the node named by the current Orders value. It sets uid/uname
	 * and the path row's clickability from how many users come back and from the "Conditions"
	 * value. It runs again each time the user picks a different node.
	 */
	public void docNextUser() {
		RequestParams params = new RequestParams();
		params.put("method", "docNextUser");
		params.put("UserId", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("DocumentNo", DocumentNo);
		params.put("orders", Orders);
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(),
				"userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart(String apiName) {
						MyLogger.showloge("===" + apiName);
					}

					@Override
					public void onSuccess(JSONObject response) {
						try {
							if ("0".equals(response.getString("Status"))) {
								showToast(response.getString("Message"));
								startActivity(new Intent(getApplicationContext(),LoginActivity.class));
								SysApplication.getInstance().exit();
							} else {
								// The arrays are rebuilt at the new length, so indexes from an
								// earlier node's list are not reused.
								arrayJson = response.getJSONArray("data");
								UserId = new String[arrayJson.length()];
								UserName = new String[arrayJson.length()];
								selected = new boolean[arrayJson.length()];
								
								// Exactly one user is assigned directly and the row is locked.
								// With several users, a "与" condition assigns all of them at once;
								// otherwise the user must choose.
								if (arrayJson.length() != 1) {
									// Worked case: users A(3) and B(7) give "A,B," and "3,7,". The
									// last character is cut to get "A,B" and "3,7". The "[]" check
									// keeps the join away from an empty list.
									if ("与".equals(response.getString("Conditions")) && !response.getString("data").equals("[]")) {
										StringBuilder sb = new StringBuilder();
										StringBuilder sid = new StringBuilder();
										for (int i = 0; i < arrayJson.length(); i++) {
											sb.append(arrayJson.getJSONObject(i).getString("RealName") + ",");
											sid.append(arrayJson.getJSONObject(i).getString("UserId") + ",");
										}
										PathNextUserName.setText("" + sb.toString().substring(0, sb.toString().length() - 1));
										uname = sb.toString().substring(0, sb.toString().length() - 1);
										uid = sid.toString().substring(0, sid.toString().length() - 1);
										// All users are already assigned, so the path row stops
										// taking clicks.
										pathLayout.setClickable(false);
									} else {
										// The earlier selection is dropped (list, uid, uname,
										// label) so a pick from a previous node is not sent with
										// this one.
										pathLayout.setClickable(true);
										list.clear();
										for (int i = 0; i < arrayJson.length(); i++) {
											UserId[i] = arrayJson.getJSONObject(i).getString("UserId");
											UserName[i] = arrayJson.getJSONObject(i).getString("RealName");
											selected[i] = false;
										}
										uid = "";
										uname = "";
										PathNextUserName.setText("");
									}

								} else {
									PathNextUserName.setText("" + arrayJson.getJSONObject(0).getString("RealName"));
									uid = arrayJson.getJSONObject(0).getString("UserId");
									uname = arrayJson.getJSONObject(0).getString("RealName");
									
									pathLayout.setClickable(false);
								}
							}
						} catch (JSONException e) {
						}

					}

					@Override
					public void onFailure(Throwable error) {
						showToast("您的网络不给力呀");
					}

					@Override
					public void onFinish(String apiName) {
					}
				});
	}

	/**
	 * Builds the parameters for the chosen decision and sends them under the method set in
	 * initData. A transfer sends the target user, the caller's DocumentPathOrder extra and the
	 * remark. Agree and complete send the same fields, including DocNextPathOrder. Disagree sends
	 * them without DocNextPathOrder.
	 */
	public void DocumentAgreeSubmit() {
		RequestParams params = new RequestParams();
		params.put("method", method);
		params.put("UserId", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		if (Flag.equals("转办")) {
			params.put("TargetUserId",uid);
			params.put("DocPathOrder",getIntent().getStringExtra("DocumentPathOrder"));
			params.put("DocNo",DocumentNo);
			params.put("Remark",Comments.getText().toString());

		} else if (Flag.equals("同意")) {
			params.put("id", id);
			params.put("NextUserName", uname);
			params.put("NextUserId", uid);
			params.put("DocumentPathOrder", DocumentPathOrder);
			params.put("DocumentNo", DocumentNo);
			params.put("Comments", Comments.getText().toString());
			params.put("Flag", Flag);
			params.put("DocNextPathOrder", DocNextPathOrder);

		} else if (Flag.equals("完成")) {
			params.put("id", id);
			params.put("NextUserName", uname);
			params.put("NextUserId", uid);
			params.put("DocumentPathOrder", DocumentPathOrder);
			params.put("DocumentNo", DocumentNo);
			params.put("Comments", Comments.getText().toString());
			params.put("Flag", Flag);
			params.put("DocNextPathOrder", DocNextPathOrder);

		} else if (Flag.equals("不同意")) {
			params.put("id", id);
			params.put("NextUserName", uname);
			params.put("NextUserId", uid);
			params.put("DocumentPathOrder", DocumentPathOrder);
			params.put("DocumentNo", DocumentNo);
			params.put("Comments", Comments.getText().toString());
			params.put("Flag", Flag);
		}
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(),
				"userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart(String apiName) {
						MyLogger.showloge("=======" + apiName);
						// The dialog is removed in onFinish, and also in onFailure.
						showProgressDialog();
					}

					@Override
					public void onSuccess(JSONObject response) {
						try {
							// On "0" the OK button is re-enabled for another try. On success the
							// list screen is reopened on its pending tab and the document screens
							// behind it are closed.
							if ("0".equals(response.getString("Status"))) {
								showToast("失败！");
								btnOk.setClickable(true);
							} else {
								showToast("成功！");
								startActivity(new Intent(AgreeActivity.this,DocumentActivity.class).putExtra("type", 0).putExtra("title", "待我审批"));
								// Static handles to the other activities. The list screen's handle
								// is used without a null check; the detail screen's is checked.
								DocumentActivity.documentActivity.finish();
								if (DocumentDetailActivity.documentDetailActivity != null) {
									DocumentDetailActivity.documentDetailActivity.finish();
								}
								AgreeActivity.this.finish();
							}

						} catch (JSONException e) {
						}

					}

					@Override
					public void onFailure(Throwable error) {
						showToast("您的网络不给力呀");
						removeProgressDialog();
						btnOk.setClickable(true);
					}

					@Override
					public void onFinish(String apiName) {
						removeProgressDialog();
					}
				});
	}

	/**
	 * Gets back the picker's result, told apart by resultCode. With 1, the address-book picker
	 * returns one user. With 2, the contact picker returns a CityModel list that is comma-joined
	 * the same way as in docNextUser and kept in clist so the picker can reopen with it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 1:
			PathNextUserName.setText("" + data.getStringExtra("AuditUser"));
			uid = data.getStringExtra("AuditUserId");
			uname = data.getStringExtra("AuditUser");
			break;
		case 2:
			clist = (ArrayList<CityModel>) data.getSerializableExtra("clist");
			StringBuilder sb = new StringBuilder();
			StringBuilder sid = new StringBuilder();
			for (int i = 0; i < clist.size(); i++) {
				sb.append(clist.get(i).getRealName() + ",");
				sid.append(clist.get(i).getUserId() + ",");
			}
			PathNextUserName.setText(""+ sb.toString().substring(0, sb.toString().length() - 1));
			uname = sb.toString().substring(0, sb.toString().length() - 1);
			uid = sid.toString().substring(0, sid.toString().length() - 1);
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Close handler for the header's back button; nothing is submitted.
	 */
	public void doBack(View v) {
		this.finish();
	}

	/**
	 * Handles the three clickable areas: picking the next handler, picking the next node, and
	 * submitting.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pathLayout:
			// A transfer always uses the address book (request 1). Otherwise the dialog depends on
			// how candidates were loaded.
			if (Flag.equals("转办")) {
				startActivityForResult(new Intent(this,AddressBookActivity.class).putExtra("flag","spr"), 1);
			} else {
				// With no candidates, a single-item dialog opens the contact picker (request 2),
				// passing the previous clist.
				if (UserName == null || UserName.length == 0) {
					String[] province =  { "请选择审批人" };
					new AlertDialog.Builder(this).setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(province, 0, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									startActivityForResult(new Intent(AgreeActivity.this, AddContactsActivity.class).putExtra("clist", clist).putExtra("number", 2),2);
									dialog.dismiss();
								}
							}).show();
				}else if (flag) { // 多人
					// Each tick adds or removes an {id, name} map in list. HashMap equality is by
					// content, so a new map with the same values matches the stored one. Confirm
					// joins list in tick order into uname/uid; an empty list clears them.
					new AlertDialog.Builder(this).setTitle("请选择")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setMultiChoiceItems(UserName, selected,
									new DialogInterface.OnMultiChoiceClickListener() {
										public void onClick(DialogInterface dialogInterface,
												int which, boolean isChecked) {
											Map<String, String> map = new HashMap<String, String>();
											map.put("id", UserId[which]);
											map.put("name", UserName[which]);

											// The checked state is stored back so the dialog
											// reopens showing the same ticks.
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
										public void onClick(DialogInterface dialog,int whichButton) {
											if (list.size() != 0) {
												StringBuilder sb = new StringBuilder();
												StringBuilder sid = new StringBuilder();
												for (int i = 0; i < list.size(); i++) {
													sb.append(list.get(i).get("name")+ ",");
													sid.append(list.get(i).get("id")+ ",");
												}
												PathNextUserName.setText(""+ sb.toString().substring(0,sb.toString().length() - 1));
												uname = sb.toString().substring(0,sb.toString().length() - 1);
												uid = sid.toString().substring(0,sid.toString().length() - 1);
											} else {
												PathNextUserName.setText("");
												uname = "";
												uid = "";
											}
										}
									}).setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int whichButton) {
										}
									}).show();
				} else {
					// One-user choice: the index picks the matching UserId and UserName entries
					// and updates the label at once.
					new AlertDialog.Builder(this)
							.setTitle("请选择")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setSingleChoiceItems(UserName, checkedItem,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											checkedItem = which;
											uid = UserId[which];
											uname = UserName[which];
											PathNextUserName.setText(""+ UserName[which]);
											dialog.dismiss();
										}
									}).show();
				}
			}

			break;
		// Changing the node stores its Orders value in both fields and reloads the candidates.
		// That reload resets uid/uname unless the new node assigns its users directly.
		case R.id.nextLayout:
			new AlertDialog.Builder(this)
			.setTitle("请选择")
			.setIcon(android.R.drawable.ic_dialog_info)
			.setSingleChoiceItems(NodeNames, checkedNext,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							checkedNext = which;
							NodeName.setText(""+ NodeNames[which]);
							try {
								Orders = rootJson.getJSONObject(which).getString("Orders");
								DocNextPathOrder = rootJson.getJSONObject(which).getString("Orders");
							} catch (JSONException e) {
								e.printStackTrace();
							}

							dialog.dismiss();
							docNextUser();
						}
					}).show();
			break;
		case R.id.btnOk:
			// A comment is always required. Disagree needs no next handler; every other decision
			// needs uname set. OK is disabled before sending so it cannot be pressed twice while
			// the request runs.
			if ("".equals(Comments.getText().toString())) {
				showToast("请输入审批意见！");
			} else {
				if (Flag.equals("不同意")) {
					btnOk.setClickable(false);
					DocumentAgreeSubmit();
				} else if ("".equals(uname)) {
					if (Flag.equals("转办")) {
						showToast("请选择转交人！");
					} else {
					showToast("请选择下一步审批人！");
					}
				} else {
					btnOk.setClickable(false);
					DocumentAgreeSubmit();
				}
			}
			break;
			default:
				break;
		}
	}

}
