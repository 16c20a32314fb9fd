/*
 * Shows one approval document and its comment history, both fetched from the server by the "id"
 * intent extra. onCreate calls initData, which binds the views, builds the comment list adapter
 * over the shared list field and then sends two independent GET requests. DocumentShow fills the
 * header fields and stores the values that onClick later forwards. DocumentComments appends
 * comment rows to list. The "classId" extra decides which optional controls appear, and the fields
 * set by DocumentShow stay null until its response arrives, so buttons pressed earlier forward
 * nulls.
 */
package com.pelsano.activity;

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
import com.pelsano.utils.MyLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文档详情
 */
public class DocumentDetailActivity extends TopActivity implements
		View.OnClickListener {
	/**
	 * Holds the most recently created instance; onCreate overwrites it every time and
	 * onDestroy clears it when that instance is destroyed.
	 */
	public static DocumentDetailActivity documentDetailActivity;
	/**
	 * Opened from the "userinfo" preferences in initData before either request is sent; supplies
	 * the UserId and Key sent with both requests.
	 */
	SharedPreferences sharedPreferences;
	/**
	 * id comes from the intent; title and DocEditPath are filled from the DocumentShow response
	 * and used by the rush_btn branch of onClick.
	 */
	String id, title, DocEditPath;
	/**标题*/
	private TextView DocumentTitle;
	/**编号*/
	private TextView DocumentId;
	/**发布人*/
	private TextView EditUserName;
	/**时间*/
	private TextView DocumentTime;
	/**当前阶段*/
	private TextView DocumentPathCurrent;
	/**类名*/
	private TextView DocumentClassName;
	/**流程状态*/
	private TextView DocPathState;
	private ListView listview;
	private Button DocumentSelect;
	private Button DocumentPath;
	private Button DocumentAgreeSubmit;
	private Button DocumentReturn;
	private Button rush_btn,btn_finish,btn_disagree;
	/**
	 * Filled from the DocumentShow response: url from "Content" and path from "DocumentPath", both
	 * opened in ContentActivity, plus dcName and DocumentPathOrder, which are forwarded to later
	 * screens.
	 */
	String url, path, dcName, DocumentPathOrder;
	private SimpleAdapter adapter;
	/**
	 * Backing rows of the adapter, one map per comment from JsonUtil.jsonObj2Map; rows are only
	 * appended, never cleared.
	 */
	private List<Map<String, String>> list = null;
	LinearLayout layout1;
	ImageView EditUserPic;
	RelativeLayout rLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.document_detail);
		documentDetailActivity = this;
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	@Override
	protected void onDestroy() {
		// Clears the static reference only if it still points at this instance, so a newer
		// instance created before this one is destroyed keeps its reference.
		if (documentDetailActivity == this) {
			documentDetailActivity = null;
		}
		super.onDestroy();
	}

	public void initData() {
		list = new ArrayList<Map<String, String>>();
		sharedPreferences = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		id = getIntent().getStringExtra("id");

		layout1 = (LinearLayout) findViewById(R.id.layout1);
		TextView head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText("审批详情");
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
		// rLayout is made visible only when classId is "0"; for any other value its visibility is
		// left as the layout defines it.
		if("0".equals(getIntent().getStringExtra("classId"))){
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
		// Binds the keys DocumentPathOrder, EditUserName, EditDate and Comments of each row to the
		// matching views of document_detail_item.
		adapter = new SimpleAdapter(
				this,
				list,
				R.layout.document_detail_item,
				new String[] { "DocumentPathOrder", "EditUserName",
						"EditDate", "Comments" },
				new int[] { R.id.DocumentPathOrder, R.id.EditUserName,
						R.id.EditDate, R.id.Comments }) {

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				// super binds the four mapped keys first; the lines below then replace the name
				// text and load the avatar, so every row must contain EditUserName, Post and
				// EditUserPic.
				View view = super.getView(position, convertView, parent);
				TextView EditUserName = (TextView) view
						.findViewById(R.id.EditUserName);
				// Shows the name followed by the post in parentheses, e.g. EditUserName "A" and
				// Post "B" display as "A(B)".
				EditUserName
						.setText(list.get(position).get("EditUserName")
								.toString()
								+ "("
								+ list.get(position).get("Post").toString()
								+ ")");
				ImageView EditUserPic = (ImageView) view
						.findViewById(R.id.EditUserPic);
				// The avatar URL is the imageServerUrl preference with the row's EditUserPic path
				// appended as plain text.
				imageLoader
						.displayImage(
								SharedPreferecesUtil.getString(
										getApplicationContext(),
										"userinfo",
										"imageServerUrl")
										+ list.get(position)
												.get("EditUserPic").toString(),
								EditUserPic);
				return view;
			}
		};
		listview.setAdapter(adapter);

		// Both requests are asynchronous and independent of each other, so their responses may
		// arrive in either order.
		DocumentShow(id);//设置当前文档详细页面

		DocumentComments();//评论
	}


	/**
	 * 当前文档详细页面
	 * @param id
	 */
	public void DocumentShow(String id) {
		RequestParams params = new RequestParams();
		params.put("method", "DocumentShow");
		params.put("UserId", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("id", id);
		// The networkAddr preference is the request URL, and the method name picks the server
		// action.
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(),
				"userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart(String url) {
						// The progress dialog opened here is removed in onFailure or onFinish.
						showProgressDialog();
						MyLogger.showloge("===" + url);
					}

					@Override
					public void onSuccess(JSONObject response) {
						try {
							// Status "0" means the session was rejected: the server's Message is
							// shown, LoginActivity is opened and SysApplication's exit is called.
							if ("0".equals(response.getString("Status"))) {
								showToast(response.getString("Message"));
								startActivity(new Intent(
										getApplicationContext(),
										LoginActivity.class));
								SysApplication.getInstance().exit();
							}
							// Kept for the non-"3" branch of rush_btn, which passes it to
							// DocumentCuiBanActivity as "title".
							title = response.getString("DocumentTitle");
																			
							
							//当前文档详细页面的标题
							DocumentTitle.setText(response
									.getString("DocumentTitle"));
							//编号
							DocumentId
									.setText(response.getString("DocumentId"));
							
							//发布人
							EditUserName.setText(response
									.getString("EditUserName"));
							//时间
							DocumentTime.setText(response
									.getString("DocumentTime"));
							//当前阶段
							DocumentPathCurrent.setText(response
									.getString("DocumentPathCurrent"));
							//类名
							DocumentClassName.setText(response
									.getString("DocumentClassName"));
							url = response.getString("Content");
							path = response.getString("DocumentPath");
							DocumentPathOrder=response.getString("DocumentPathOrder");
							DocEditPath=response.getString("DocEditPath");
							dcName = response.getString("DocumentClassName");
							// rush_btn is shown and relabelled only when classId is "3" and the
							// response's isHtml5 is "1"; onClick then opens DocEditPath for it.
							if("3".equals(getIntent().getStringExtra("classId")))
							{
								if("1".equals(response.getString("isHtml5"))){
									rush_btn.setVisibility(View.VISIBLE);
									rush_btn.setText("立即处理");
								}							
							}
							DocPathState.setText(response
									.getString("DocPathState"));
							// A non-numeric DocumentPathOrder throws NumberFormatException, which
							// the catch below turns into a toast; the fields set above keep their
							// new values.
							int pathOrder=Integer.parseInt((response.getString("DocumentPathOrder")));
							// Chooses the state background: order 10 or more is topcolor unless
							// the state text is empty (then white), order exactly 1 is orange, and
							// any other order is white; e.g. order 12 with state "x" gives
							// topcolor, order 3 gives white.
							if(pathOrder>=10){
								if(DocPathState.getText().toString().equals("")){
									DocPathState.setBackgroundColor(getResources().getColor(R.color.white));
								}else{
									DocPathState.setBackgroundColor(getResources().getColor(R.color.topcolor));
								}
							}else if(pathOrder==1){
								DocPathState.setBackgroundColor(getResources().getColor(R.color.orange));
							}else{
								DocPathState.setBackgroundColor(getResources().getColor(R.color.white));
							}
							imageLoader
							.displayImage(
									SharedPreferecesUtil.getString(
											getApplicationContext(),
											"userinfo",
											"imageServerUrl")
											+ response.getString("EditUserPic"),
									EditUserPic);
							MyLogger.showloge("====="+url);
						} catch (Exception e) {
							MyLogger.showloge("DocumentShow: " + e);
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

	/**
	 * 评论
	 */
	public void DocumentComments() {
		RequestParams params = new RequestParams();
		params.put("method", "DocumentComments");
		// Requests page 1 with up to 100 comments; no further pages are requested.
		params.put("Page", "1");
		params.put("PageSize", "100");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("id", id);
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(),
				"userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {


					@Override
					public void onStart(String url) {
						MyLogger.showloge("===" + url);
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
							}
							JSONArray rootJson = response.getJSONArray("Data");
							// An empty Data array shows layout1 and hides the list; a non-empty
							// one leaves both as they are.
							if (rootJson.length() == 0) {
								layout1.setVisibility(View.VISIBLE);
								listview.setVisibility(View.GONE);
							}
							// Appends to list without clearing it, so a second call would add
							// duplicate rows.
							for (int i = 0; i < rootJson.length(); i++) {
								list.add(JsonUtil.jsonObj2Map(rootJson
										.getJSONObject(i)));
							}
							adapter.notifyDataSetChanged();

						} catch (JSONException e) {
						}
					}

					@Override
					public void onFinish(String url) {
					}

					@Override
					public void onFailure(Throwable error) {
						// This request shows no progress dialog, so failure reports only a toast.
						showToast("您的网络不给力呀");
					}
				});
	}

	public void doBack(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Every branch opens a follow-up screen; those for the approval actions forward the
		// document id.
		switch (v.getId()) {
		// Flag carries the button's visible label, so AgreeActivity receives whatever text the
		// button shows.
		case R.id.DocumentAgreeSubmit:
			startActivity(new Intent(this, AgreeActivity.class).putExtra("id",
					id).putExtra("Flag", DocumentAgreeSubmit.getText()
					.toString()));
			break;
		case R.id.btn_disagree:
			startActivity(new Intent(this, AgreeActivity.class).putExtra("id",
					id).putExtra("Flag", btn_disagree.getText()
					.toString()));
			break;
		case R.id.DocumentReturn:
			startActivity(new Intent(this, ReturnActivity.class).putExtra("id",
					id).putExtra("Flag", DocumentReturn.getText().toString()));
			break;
		// url is null until DocumentShow succeeds; the same holds for path in the next case.
		case R.id.DocumentSelect:
			startActivity(new Intent(this, ContentActivity.class).putExtra(
					"url", url).putExtra("title", "表单详情"));
			break;
		case R.id.DocumentPath:
			startActivity(new Intent(this, ContentActivity.class).putExtra(
					"url", path).putExtra("title", "流程图"));
			break;
		case R.id.rush_btn:
			// classId "3" opens DocEditPath in ContentActivity with type 2; any other classId
			// opens DocumentCuiBanActivity with the document title, id and number 1.
			if("3".equals(getIntent().getStringExtra("classId"))){
				startActivity(new Intent(this, ContentActivity.class).putExtra("title", dcName).putExtra("url", DocEditPath)
					.putExtra("type", 2));
			}else{
				startActivity(new Intent(this, DocumentCuiBanActivity.class).putExtra("title", title).putExtra("id", id)
						.putExtra("number", 1));
			}
			break;
		case R.id.btn_finish:
			// DocumentPathOrder is passed on so that DocumentTipsActivity can forward it to
			// AgreeActivity.
			startActivity(new Intent(this, DocumentTipsActivity.class).putExtra("id", id).putExtra("DocumentPathOrder", DocumentPathOrder));
			break;
		}
	}
}
