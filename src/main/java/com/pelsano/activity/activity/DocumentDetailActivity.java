/*
 * Shows the approval detail screen for one document whose id arrives in the intent. initData binds
 * the views and the comment adapter, then sends two GET requests to the server address kept in
 * "userinfo" preferences. One request fills the header fields and stores the links and path order
 * in fields; the other fills the comment list. The click handlers pass those stored values to
 * follow-up screens started with request code 3001, and a result of 200 from any of them is passed
 * on and closes this screen. Both requests send the user to the login screen and exit the app when
 * the server Status is "0".
 */
package com.pelsano.activity.activity;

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
import com.dorroro.base.MpBaseUI;
import com.pelsano.activity.R;
import com.pelsano.activity.utils.MyLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详情页
 */
public class DocumentDetailActivity extends MpBaseUI implements View.OnClickListener{
	private TextView DocumentTitle;// 文档标题
	private TextView DocumentId;// 文档编号
	private TextView DocumentTime;// 时间
	private TextView DocumentPathCurrent, DocumentClassName,DocPathState;
	private Button DocumentAgreeSubmit, DocumentPath, DocumentReturn,
			DocumentSelect, btn_disagree, btn_finish;
	private Button rush_btn;
	private SimpleAdapter adapter;
	/**
	 * Backing data for the adapter; each map is one comment row from the DocumentComments
	 * response, keyed as the server sends it.
	 */
	private List<Map<String, String>> list = null;
	/**
	 * id comes from the intent; url, path, DocumentPathOrder, DocEditPath and dcName are filled
	 * only by DocumentShow's response and stay null until it arrives, so a button tapped earlier
	 * passes null extras.
	 */
	String id, path, url, DocumentPathOrder, DocEditPath,dcName;
	SharedPreferences sharedPreferences;
	LinearLayout layout1;
	ListView listview;
	private TextView EditUserName;// 发送人
	ImageView EditUserPic;
	String title;
	RelativeLayout rLayout;
	public static DocumentDetailActivity documentDetailActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.document_detail);
		// Static handle to the latest instance, overwritten on every onCreate and cleared when
		// that instance is destroyed.
		documentDetailActivity = DocumentDetailActivity.this;
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	@Override
	protected void onDestroy() {
		if (documentDetailActivity == this) {
			documentDetailActivity = null;
		}
		super.onDestroy();
	}

	public void initData() {
		list = new ArrayList<Map<String, String>>();

		// These preferences hold the UserId and Key sent with both requests below.
		sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		id = getIntent().getStringExtra("id");
		layout1 = (LinearLayout) findViewById(R.id.layout1);

		((TextView) findViewById(R.id.head_title)).setText("审批详情");

		EditUserPic = (ImageView) findViewById(R.id.EditUserPic);
		DocumentTitle = (TextView) findViewById(R.id.DocumentTitle);
		DocumentId = (TextView) findViewById(R.id.DocumentId);
		EditUserName = (TextView) findViewById(R.id.EditUserName);
		DocumentTime = (TextView) findViewById(R.id.DocumentTime);

		DocumentPathCurrent = (TextView) findViewById(R.id.DocumentPathCurrent);
		DocumentClassName = (TextView) findViewById(R.id.DocumentClassName);
		DocPathState = (TextView) findViewById(R.id.DocPathState);

		DocumentSelect = (Button) findViewById(R.id.DocumentSelect);
		DocumentSelect.setOnClickListener(this);

		DocumentPath = (Button) findViewById(R.id.DocumentPath);
		DocumentPath.setOnClickListener(this);

		rush_btn = (Button) findViewById(R.id.rush_btn);
		rush_btn.setOnClickListener(this);
		
		rLayout = (RelativeLayout) findViewById(R.id.rLayout);
		// rLayout is shown only when the caller passed classId "0"; otherwise it keeps the
		// visibility set in the layout.
		if ("0".equals(getIntent().getStringExtra("classId"))) {
			rLayout.setVisibility(View.VISIBLE);
		}

		DocumentAgreeSubmit = (Button) findViewById(R.id.DocumentAgreeSubmit);
		DocumentAgreeSubmit.setOnClickListener(this);

		btn_finish = (Button) findViewById(R.id.btn_finish);
		btn_finish.setOnClickListener(this);

		btn_disagree = (Button) findViewById(R.id.btn_disagree);
		btn_disagree.setOnClickListener(this);

		DocumentReturn = (Button) findViewById(R.id.DocumentReturn);
		DocumentReturn.setOnClickListener(this);

		listview = (ListView) findViewById(R.id.listview);

		// The four keys map comment fields to row views; getView then overwrites the name text and
		// loads the avatar.
		adapter = new SimpleAdapter(
				DocumentDetailActivity.this,
				list,
				R.layout.document_detail_item,
				new String[] { "DocumentPathOrder", "EditUserName", "EditDate","Comments" },
				new int[] { R.id.DocumentPathOrder, R.id.EditUserName, R.id.EditDate,R.id.Comments }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView fills the mapped fields first; the name is then rewritten to
				// include the row's Post, e.g. EditUserName "Li" with Post "Manager" shows
				// "Li(Manager)".
				View view = super.getView(position, convertView, parent);
				((TextView) view.findViewById(R.id.EditUserName)).setText(list
						.get(position).get("EditUserName").toString()
						+ "("
						+ list.get(position).get("Post").toString() + ")");

				ImageView EditUserPic = (ImageView) view
						.findViewById(R.id.EditUserPic);
				// The avatar URL is the image server base from preferences with the row's relative
				// EditUserPic path appended.
				imageLoader.displayImage(SharedPreferecesUtil.getString(
						getApplicationContext(), "userinfo", "imageServerUrl")
						+ list.get(position).get("EditUserPic").toString(),
						EditUserPic);

				return view;
			}
		};

		listview.setAdapter(adapter);
		
		// Both requests start at once and finish independently; neither waits for the other.
		DocumentShow(id);
		DocumentComments();
	}

	// 向服务器请求文档详情
	public void DocumentShow(String id) {
		RequestParams params = new RequestParams();
		// The server picks the operation from "method"; UserId and Key from preferences identify
		// the caller.
		params.put("method", "DocumentShow");
		params.put("UserId", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("id", id);
		
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(),
				"userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart(String requestURL1) {
						// The dialog opened here is closed by both onFailure and onFinish, so
						// either outcome dismisses it.
						showProgressDialog();
						MyLogger.showloge("===" + requestURL1);
					}

					@Override
					public void onSuccess(JSONObject jsonobj) {
						try {
							// Status "0" shows the server message, starts the login screen and
							// exits the app's activities; the parsing below still runs on the same
							// object.
							if ("0".equals(jsonobj.getString("Status"))) {
								showToast(jsonobj.getString("Message"));
								startActivity(new Intent(
										getApplicationContext(),
										LoginActivity.class));
								SysApplication.getInstance().exit();
							}
							title = jsonobj.getString("DocumentTitle");
							DocumentTitle.setText(jsonobj
									.getString("DocumentTitle"));
							DocumentId.setText(jsonobj.getString("DocumentId"));
							EditUserName.setText(jsonobj
									.getString("EditUserName"));
							DocumentTime.setText(jsonobj
									.getString("DocumentTime"));
							DocumentPathCurrent.setText(jsonobj
									.getString("DocumentPathCurrent"));
							DocumentClassName.setText(jsonobj
									.getString("DocumentClassName"));
							// Content is the form page URL and DocumentPath the flow chart URL,
							// opened later by DocumentSelect and DocumentPath.
							url = jsonobj.getString("Content");

							path = jsonobj.getString("DocumentPath");

							DocumentPathOrder = jsonobj
									.getString("DocumentPathOrder");
							DocEditPath = jsonobj
									.getString("DocEditPath");
							dcName = jsonobj.getString("DocumentClassName");
							
							// rush_btn is revealed here only for classId "3" with isHtml5 "1"; in
							// that case onClick opens DocEditPath.
							if ("3".equals(getIntent().getStringExtra("classId"))) {
								if ("1".equals(jsonobj
										.getString("isHtml5"))) {
									rush_btn.setVisibility(View.VISIBLE);
									rush_btn.setText("立即处理");
								}
							}
							
							

							DocPathState.setText(jsonobj.getString("DocPathState"));
							// parseInt throws on a non-numeric order; the catch below turns that
							// into the failure toast after the state text is already set.
							int docorder=Integer.parseInt(jsonobj.getString("DocumentPathOrder"));
							// Colour rule: order 10 or more gets topcolor, or white if the state
							// text is empty; order 1 gets orange; any other order gets white. E.g.
							// order 12 with non-empty state gives topcolor, and order 5 gives
							// white.
							if (docorder>=10) {
								if (DocPathState.getText().toString().equals("")) {
									DocPathState.setBackgroundColor(getResources().getColor(R.color.white));
								}else {
									DocPathState.setBackgroundColor(getResources().getColor(R.color.topcolor));
								}
							}else if (docorder==1) {
								DocPathState.setBackgroundColor(getResources().getColor(R.color.orange));
							}else {
								DocPathState.setBackgroundColor(getResources().getColor(R.color.white));
							}
							
							

							imageLoader.displayImage(
									SharedPreferecesUtil.getString(
											getApplicationContext(), "userinfo",
											"imageServerUrl")
											+ jsonobj.getString("EditUserPic"),
									EditUserPic);

							MyLogger.showloge("=====" + url);

						} catch (Exception e) {
							// Any exception, such as a missing key, stops parsing at that point;
							// fields set before it keep their new values.
							MyLogger.showloge("DocumentShow parse error: " + e);
							showToast("数据加载失败");
						}
					}

					@Override
					public void onFailure(Throwable error) {
						removeProgressDialog();
					}

					@Override
					public void onFinish(String url) {
						removeProgressDialog();
					}
				});
	}
	
	// 向服务器请求审批意见列表
		public void DocumentComments() {
			RequestParams params = new RequestParams();
			params.put("method", "DocumentComments");
			// Only the first page of at most 100 comments is requested.
			params.put("Page", "1");
			params.put("PageSize", "100");
			params.put("userid", sharedPreferences.getString("UserId", ""));
			params.put("Key", sharedPreferences.getString("Key", ""));
			params.put("id", id);
			
			HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(),
					"userinfo", "networkAddr"), params,
					new JsonHttpResponseHandler() {

						@Override
						public void onStart(String requestURL1) {
							MyLogger.showloge("===" + requestURL1);
						}

						@Override
						public void onSuccess(JSONObject jsonobj) {
							try {
								if ("0".equals(jsonobj.getString("Status"))) {
									showToast(jsonobj.getString("Message"));
									startActivity(new Intent(
											getApplicationContext(),
											LoginActivity.class));
									SysApplication.getInstance().exit();
								}
								JSONArray array = jsonobj.getJSONArray("Data");
								// Empty Data hides the list and shows the layout1 placeholder
								// instead.
								if (array.length() == 0) {
									layout1.setVisibility(View.VISIBLE);
									listview.setVisibility(View.GONE);
								}

								for (int i = 0; i < array.length(); i++) {
									Map<String, String> map = JsonUtil
											.jsonObj2Map(array.getJSONObject(i));

									// Rows are appended and never cleared, so each call adds to
									// what is already shown.
									list.add(map);
								}
								adapter.notifyDataSetChanged();
								
								
							} catch (JSONException e1) {
								// Rows added before the parse error are still displayed, and the
								// placeholder appears only if there are none.
								MyLogger.showloge("DocumentComments parse error: " + e1);
								adapter.notifyDataSetChanged();
								if (list.isEmpty()) {
									layout1.setVisibility(View.VISIBLE);
									listview.setVisibility(View.GONE);
								}
								showToast("数据加载失败");
							}
							
						}

						@Override
						public void onFailure(Throwable error) {
							// No progress dialog is opened for this request, so failure only shows
							// a toast.
							showToast("您的网络不给力呀");
						}

						@Override
						public void onFinish(String url) {
						}
					});
		}


	@Override
	public void doBack(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.DocumentAgreeSubmit:
			// Agree and disagree open the same screen and differ only in the Flag extra, which is
			// the tapped button's visible label.
			Intent i = new Intent(this, AgreeActivity.class);
			i.putExtra("id", id)
					.putExtra("Flag", DocumentAgreeSubmit.getText().toString());
			// Every screen started for a result uses code 3001, handled in onActivityResult.
			startActivityForResult(i, 3001);
			break;

		case R.id.btn_disagree:
			Intent i2 = new Intent(this, AgreeActivity.class);
			i2.putExtra("id", id).putExtra("Flag",
					btn_disagree.getText().toString());
			startActivityForResult(i2, 3001);
			break;

		case R.id.btn_finish:
			// Finish sends the DocumentPathOrder stored by DocumentShow instead of a Flag.
			Intent intent = new Intent(this, DocumentTipsActivity.class);
			intent.putExtra("id", id).putExtra("DocumentPathOrder",
					DocumentPathOrder);
			startActivityForResult(intent, 3001);
			break;

		case R.id.DocumentReturn:
			Intent i3 = new Intent(this, ReturnActivity.class);
			i3.putExtra("id", id).putExtra("Flag",
					DocumentReturn.getText().toString());
			startActivityForResult(i3, 3001);
			break;

		case R.id.DocumentSelect:
			// url, and path below, are null until DocumentShow succeeds.
			startActivity(new Intent(this, ContentActivity.class).putExtra(
					"url", url).putExtra("title", "表单详情"));
			break;

		case R.id.DocumentPath:
			startActivity(new Intent(this, ContentActivity.class).putExtra(
					"url", path).putExtra("title", "流程图"));
			break;
		case R.id.rush_btn:
			// classId "3" opens DocEditPath in ContentActivity with type 2; any other classId
			// opens DocumentCuiBanActivity with the title, the id and number 1.
			if ("3".equals(getIntent().getStringExtra("classId"))) {
				startActivity(new Intent(this, ContentActivity.class).putExtra("title", dcName).putExtra("url", DocEditPath).putExtra("type", 2));
			}else {
				startActivity(new Intent(this, DocumentCuiBanActivity.class).putExtra("title", title).putExtra("id", id).putExtra("number", 1));
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 3001:
			// Any other result code leaves this screen open.
			if (resultCode == 200) {// 刷新待办
				// Passing 200 upward lets the screen that started this one react too, before this
				// one closes.
				setResult(200);
				finish();
			}
			break;
		}
	};

}
