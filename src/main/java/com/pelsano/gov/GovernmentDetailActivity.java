/*
 * Shows one official document, looked up by the id in the launching intent, and sends the user on
 * to the screens that act on it. initData binds the views and builds the annotation list adapter
 * over the list field. It then calls DocumentShow and DocumentComments, whose response handlers
 * fill the header views and append annotation rows. Values kept from the detail response (content
 * and flow chart addresses, edit path, class name, title and path order) are read later by
 * onClick, so those buttons pass null until that response has been handled. The static
 * documentDetailActivity reference lets the return screen close this one after a successful
 * return.
 */
package com.pelsano.gov;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.JsonUtil;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.activity.ContentActivity;
import com.pelsano.activity.DocumentCuiBanActivity;
import com.pelsano.activity.LoginActivity;
import com.pelsano.activity.R;
import com.pelsano.activity.SysApplication;
import com.pelsano.activity.TopActivity;
import com.pelsano.utils.MyLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公文详情
 */
public class GovernmentDetailActivity extends TopActivity implements
		View.OnClickListener {
	private TextView DocumentTitle, DocumentId, EditUserName, DocumentTime,
			DocumentPathCurrent, DocPathState, DocumentClassName;
	private Button btn_finish, btn_disagree, rush_btn, DocumentSelect,
			DocumentPath, DocumentAgreeSubmit, DocumentReturn;
	ImageView EditUserPic;
	/**
	 * Rows for the annotation list. The adapter holds this same list object, so DocumentComments
	 * appends to it and then notifies the adapter rather than replacing it.
	 */
	private List<Map<String, String>> list = null;
	private SimpleAdapter adapter;
	SharedPreferences sharedPreferences;
	LinearLayout layout1;
	ListView listview;
	String path, DocumentPathOrder, DocEditPath, dcName;
	String url, id, title;
	/**
	 * Points at the live instance. It is set in onCreate and cleared in onDestroy, so other
	 * screens must check it for null before using it.
	 */
	public static GovernmentDetailActivity documentDetailActivity;
	RelativeLayout rLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.document_detail);
		this.documentDetailActivity = this;
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	@Override
	protected void onDestroy() {
		// Clears the reference only if it still points at this instance, so destroying an older
		// copy does not erase a newer one set by a later onCreate.
		if (documentDetailActivity == this) {
			documentDetailActivity = null;
		}
		super.onDestroy();
	}

	public void initData() {
		list = new ArrayList<Map<String, String>>();
		sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		id = getIntent().getStringExtra("id");
		layout1 = (LinearLayout) findViewById(R.id.layout1);
		((TextView) findViewById(R.id.head_title)).setText("公文详情");
		EditUserPic = (ImageView) findViewById(R.id.EditUserPic);
		DocumentTitle = (TextView) findViewById(R.id.DocumentTitle);
		DocumentId = (TextView) findViewById(R.id.DocumentId);
		EditUserName = (TextView) findViewById(R.id.EditUserName);
		DocumentTime = (TextView) findViewById(R.id.DocumentTime);
		DocumentPathCurrent = (TextView) findViewById(R.id.DocumentPathCurrent);
		DocumentClassName = (TextView) findViewById(R.id.DocumentClassName);
		// 公文状态
		DocPathState = (TextView) findViewById(R.id.DocPathState);

		// 表单详情
		DocumentSelect = (Button) findViewById(R.id.DocumentSelect);
		DocumentSelect.setOnClickListener(this);
		// 流程图
		DocumentPath = (Button) findViewById(R.id.DocumentPath);
		DocumentPath.setOnClickListener(this);

		// 立即处理
		rush_btn = (Button) findViewById(R.id.rush_btn);
		rush_btn.setOnClickListener(this);
		rLayout = (RelativeLayout) findViewById(R.id.rLayout);
		// The action layout is shown only when the caller passed classId "0". For any other value,
		// including a missing extra, it keeps the visibility set in the layout.
		if ("0".equals(getIntent().getStringExtra("classId"))) {
			rLayout.setVisibility(View.VISIBLE);
		}
		// 同意
		DocumentAgreeSubmit = (Button) findViewById(R.id.DocumentAgreeSubmit);
		DocumentAgreeSubmit.setOnClickListener(this);

		// 完成
		btn_finish = (Button) findViewById(R.id.btn_finish);
		btn_finish.setOnClickListener(this);

		// 不同意
		btn_disagree = (Button) findViewById(R.id.btn_disagree);
		btn_disagree.setOnClickListener(this);

		// 退回
		DocumentReturn = (Button) findViewById(R.id.DocumentReturn);
		DocumentReturn.setOnClickListener(this);
		listview = (ListView) findViewById(R.id.listview);
		
		// Binds four keys of each row map to the item views; getView then overwrites the name text
		// and loads the avatar.
		adapter = new SimpleAdapter(this, list, R.layout.document_detail_item,
				new String[] { "GovPathOrder", "EditUserName", "EditDate",
						"Comments" }, new int[] { R.id.DocumentPathOrder,
						R.id.EditUserName, R.id.EditDate, R.id.Comments }) {
			@Override
			public View getView(int position, View convertView,
					final ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView EditUserName = ((TextView) view
						.findViewById(R.id.EditUserName));

				// Shows the name followed by the post in brackets, e.g. EditUserName "X" and Post
				// "Y" give "X(Y)".
				EditUserName.setText(list.get(position).get("EditUserName")
						.toString()
						+ "("
						+ list.get(position).get("Post").toString() + ")");
				ImageView EditUserPic = (ImageView) view
						.findViewById(R.id.EditUserPic);
				// The avatar address is the stored imageServerUrl prefix joined directly to the
				// row's EditUserPic value, with no separator added.
				imageLoader.displayImage(SharedPreferecesUtil.getString(
						getApplicationContext(), "userinfo", "imageServerUrl")
						+ list.get(position).get("EditUserPic").toString(),
						EditUserPic);
				return view;
			}
		};
		listview.setAdapter(adapter);

		DocumentShow(id);
		DocumentComments();
	}

	/**
	 * 获取公文详情
	 * 
	 * @param id
	 */
	public void DocumentShow(String id) {

		// UserId and Key come from the userinfo preferences and are empty when absent; the request
		// goes to the stored networkAddr.
		RequestParams params = new RequestParams();
		params.put("method", "GovShow");
		params.put("UserId", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("id", id);

		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart(String url) {
						showProgressDialog();
						MyLogger.showloge("===" + url);
					}

					@Override
					public void onFinish(String url) {
						removeProgressDialog();
					}

					@Override
					public void onSuccess(JSONObject jsObj) {
						try {

							// Status "0" shows the server message, opens the login screen and
							// calls exit on the application object.
							if ("0".equals(jsObj.getString("Status"))) {

								showToast(jsObj.getString("Message"));
								startActivity(new Intent(
										getApplicationContext(),
										LoginActivity.class));
								SysApplication.getInstance().exit();

							}
							title = jsObj.getString("GovTitle");
							DocumentTitle.setText(jsObj.getString("GovTitle"));
							DocumentId.setText(jsObj.getString("GovId"));
							EditUserName.setText(jsObj
									.getString("EditUserName"));
							DocumentTime.setText(jsObj.getString("GovTime"));
							DocumentPathCurrent.setText(jsObj
									.getString("GovPathCurrent"));
							DocumentClassName.setText(jsObj
									.getString("GovClassName"));
							// 表单详情
							url = jsObj.getString("Content");
							// GovPath, GovEditPath and GovClassName, together with Content above,
							// are kept for the form, flow chart and immediate-handling buttons in
							// onClick.
							path = jsObj.getString("GovPath");
							DocumentPathOrder = jsObj.getString("GovPathOrder");
							DocEditPath = jsObj.getString("GovEditPath");
							dcName = jsObj.getString("GovClassName");
							// 判断是否显示立即处理按钮
							if ("3".equals(getIntent().getStringExtra(
									"classId"))&&"1".equals(jsObj.getString("isHtml5"))) {
								// The immediate-handling button appears only when classId is "3"
								// and the server reports isHtml5 as "1".
								rush_btn.setVisibility(View.VISIBLE);
								rush_btn.setText("立即处理");
							}
							DocPathState.setText(jsObj.getString("GovPathState"));
							// Colours the state label by its numeric path order. "12" gives white
							// when the state text is empty and topcolor otherwise, "1" gives
							// orange, and "5" or any other value under 10 gives white. A
							// non-numeric order throws, the catch below takes it, and the colour
							// and the header avatar are then left unset.
							int DocumentPathOrders = Integer.parseInt(jsObj
									.getString("GovPathOrder"));
							if (DocumentPathOrders >= 10) {
								if (DocPathState.getText().toString()
										.equals("")) {
									DocPathState
											.setBackgroundColor(getResources()
													.getColor(R.color.white));
								} else {
									DocPathState
											.setBackgroundColor(getResources()
													.getColor(R.color.topcolor));
								}
							} else if (DocumentPathOrders == 1) {
								DocPathState.setBackgroundColor(getResources()
										.getColor(R.color.orange));
							} else {
								DocPathState.setBackgroundColor(getResources()
										.getColor(R.color.white));
							}
							imageLoader.displayImage(SharedPreferecesUtil.getString(
									getApplicationContext(), "userinfo", "imageServerUrl")
									+ jsObj.getString("EditUserPic"), EditUserPic);
							MyLogger.showloge("====="+url);
						} catch (Exception e) {
						}

					}

					@Override
					public void onFailure(Throwable error) {
						// Only dismisses the progress dialog; a failed detail request shows no
						// message.
						removeProgressDialog();
					}
				}

		);

	}

	/**
	 * 批注
	 */

	public void DocumentComments() {
		RequestParams params = new RequestParams();
		params.put("method", "GovComments");
		// Only page 1 is requested from this screen, holding up to 100 annotations.
		params.put("Page", "1");
		params.put("PageSize", "100");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("id", id);
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart(String url) {
						MyLogger.showloge("===" + url);
					}

					@Override
					public void onFinish(String url) {

					}

					@Override
					public void onSuccess(JSONObject paramJSONObject) {
						try {
							if ("0".equals(paramJSONObject.getString("Status"))) {

								showToast(paramJSONObject.getString("Message"));
								startActivity(new Intent(
										getApplicationContext(),
										LoginActivity.class));
								SysApplication.getInstance().exit();

							}
							JSONArray rootJson = paramJSONObject
									.getJSONArray("Data");
							// An empty Data array swaps the list for the placeholder layout1. Any
							// rows present are appended, and notifyDataSetChanged redraws the list
							// from the shared list object.
							if (rootJson.length() == 0) {
								layout1.setVisibility(View.VISIBLE);
								listview.setVisibility(View.GONE);
							}
							for (int i = 0; i < rootJson.length(); i++) {
								// The adapter later reads the GovPathOrder, EditUserName,
								// EditDate, Comments, Post and EditUserPic keys from each map
								// added here.
								list.add(JsonUtil.jsonObj2Map(rootJson
										.getJSONObject(i)));
							}

							adapter.notifyDataSetChanged();
						} catch (JSONException e1) {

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
		// Each action screen receives the document id. The agree, disagree and return screens also
		// receive the tapped button's label as Flag, so the label text is what the next screen
		// sees.
		switch (v.getId()) {
		case R.id.DocumentAgreeSubmit:// 同意

			startActivity(new Intent(this, GovernmentAgreeActivity.class)
					.putExtra("id", id).putExtra("Flag",
							DocumentAgreeSubmit.getText().toString()));
			break;
		case R.id.btn_disagree:// 不同意
			startActivity(new Intent(this, GovernmentAgreeActivity.class)
					.putExtra("id", id).putExtra("Flag",
							btn_disagree.getText().toString()));
			break;
		case R.id.DocumentReturn:// 退回
			startActivity(new Intent(this, GovernmentReturnActivity.class)
					.putExtra("id", id).putExtra("Flag",
							DocumentReturn.getText().toString()));
			break;
		case R.id.DocumentSelect:// 表单详情
			startActivity(new Intent(this, ContentActivity.class).putExtra(
					"url", url).putExtra("title", "表单详情"));
			break;
		case R.id.DocumentPath:// 流程图
			startActivity(new Intent(this, ContentActivity.class).putExtra(
					"url", path).putExtra("title", "流程图"));
			break;
		case R.id.rush_btn:
			// classId "3" opens the page given by GovEditPath, titled with the class name and type
			// 2. Any other classId opens DocumentCuiBanActivity with the document title and number
			// 2.
			if ("3".equals(getIntent().getStringExtra("classId"))) {
				startActivity(new Intent(this,ContentActivity.class).putExtra(
						"title", dcName).putExtra("url", DocEditPath).putExtra(
						"type", 2));
			} else {
				startActivity(new Intent(this, DocumentCuiBanActivity.class)
						.putExtra("title", title).putExtra("id", id).putExtra(
								"number", 2));
			}
			break;
		case R.id.btn_finish:// 完成

			// Finishing goes through GovernmentTipsActivity, which passes the path order on to the
			// agree screen along with its own Flag.
			startActivity(new Intent(this, GovernmentTipsActivity.class)
					.putExtra("id", id).putExtra("DocumentPathOrder",
							DocumentPathOrder));
			break;

		default:
			break;
		}

	}
}
