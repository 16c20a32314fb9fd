/*
 * Shows one government document, picked by the "id" intent extra, along with its list of review
 * comments, and sends button taps on to follow-up screens. onCreate stores the static instance and
 * calls initData, which binds the views, builds the comment adapter and starts two independent GET
 * requests. DocumentShow fills the header and saves the content URL, flow-chart path, order, edit
 * path, class name and title. DocumentComments appends rows to the list behind the adapter.
 * Several click targets pass fields that only DocumentShow's reply sets, so tapping them before
 * that reply arrives passes null, and the "classId" extra decides how rush_btn appears and
 * behaves.
 */
package com.pelsano.activity.gov;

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

import com.abs.kit.KitLog;
import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.JsonUtil;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.ContentActivity;
import com.pelsano.activity.activity.DocumentCuiBanActivity;
import com.pelsano.activity.activity.LoginActivity;
import com.pelsano.activity.activity.SysApplication;
import com.pelsano.activity.activity.TopActivity;
import com.pelsano.activity.utils.MyLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * @declare 政务详情
 *
 */
public class GovernmentDetailActivity extends TopActivity implements View.OnClickListener{
	/**
	 * Holds the most recently created instance so other screens can reach it. It is overwritten on
	 * each onCreate and cleared in onDestroy when it still points at this instance.
	 */
	public static GovernmentDetailActivity governmentDetailActivity;

	/**
	 * Backs the comment ListView; DocumentComments appends one map per comment and getView also
	 * reads the Post and EditUserPic keys from each map.
	 */
	private SimpleAdapter adapter;
	private List<Map<String, String>> list = null;

	private TextView DocumentTitle, DocumentId, EditUserName, DocumentTime,
			DocumentPathCurrent, DocumentClassName, DocPathState;
	ImageView EditUserPic;
	private Button DocumentSelect, DocumentPath, DocumentAgreeSubmit,
			DocumentReturn, rush_btn;
	ListView listview;
	SharedPreferences sharedPreferences;
	/**
	 * id comes from the intent extra; url, path and DocumentPathOrder are set only by
	 * DocumentShow's success handler.
	 */
	String id,url,path,DocumentPathOrder;
	private Button btn_disagree, btn_finish;
	LinearLayout layout1;

	/**
	 * Filled from the GovShow reply and used by the rush_btn branch in onClick; title here is the
	 * field, not the local TextView of the same name in initData.
	 */
	String DocEditPath,dcName,title;
	RelativeLayout RUSHLAYOUT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.document_detail);
		governmentDetailActivity = this;
		SysApplication.getInstance().addActivity(this);
		initData();

	}

	public void initData() {

		list = new ArrayList<Map<String, String>>();
		// Both requests read UserId and Key from this "userinfo" store, sending an empty string
		// when a value is absent.
		sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		id = getIntent().getStringExtra("id");

		layout1 = (LinearLayout) findViewById(R.id.layout1);
		// This local shadows the title field, so the header label and the document title stay
		// separate.
		TextView title = (TextView) findViewById(R.id.head_title);
		title.setText("公文详情");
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
		RUSHLAYOUT = (RelativeLayout) findViewById(R.id.rLayout);

		// Only classId "0" reveals the rush layout; any other value leaves the visibility the
		// layout file gives it.
		if("0".equals(getIntent().getStringExtra("classId"))){
			RUSHLAYOUT.setVisibility(View.VISIBLE);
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
		// Binds four map keys to four row views; the keys must match the names in the GovComments
		// Data objects.
		adapter = new SimpleAdapter(this,
				list,
				R.layout.document_detail_item,
				new String[] { "GovPathOrder", "EditUserName", "EditDate","Comments" },
				new int[] { R.id.DocumentPathOrder, R.id.EditUserName,
						R.id.EditDate, R.id.Comments }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// After super binds the four keys, the name view is overwritten with name plus
				// post, e.g. "X" and "Clerk" become "X(Clerk)"; every map therefore needs
				// EditUserName, Post and EditUserPic, or toString on a missing value throws.
				View view = super.getView(position, convertView, parent);
				TextView EditUserName = (TextView) view
						.findViewById(R.id.EditUserName);
				EditUserName.setText(list.get(position).get("EditUserName")
						.toString()
						+ "("
						+ list.get(position).get("Post").toString()
						+ ")");
				ImageView EditUserPic=(ImageView) view.findViewById(R.id.EditUserPic);
				// The avatar URL is the imageServerUrl preference with the row's relative
				// EditUserPic path appended.
				imageLoader.displayImage(
						SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl") + list.get(position).get("EditUserPic").toString(),
						EditUserPic);
				return view;
			}
		};
		listview.setAdapter(adapter);

		DocumentShow(id);
		DocumentComments();

	}

	/**
	 * Requests the GovShow record for id and fills the header fields and the fields that onClick
	 * reads.
	 */
	public void DocumentShow(String id) {
		RequestParams params = new RequestParams();
		params.put("method", "GovShow");
		params.put("UserId", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("id", id);
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart(String url) {
						// The progress dialog opened here is removed both in onFailure and in
						// onFinish.
						showProgressDialog();
						MyLogger.showloge("===" + url);
					}

					@Override
					public void onSuccess(JSONObject response) {
						KitLog.e(response.toString());
						try {
							// 登陆变化
							if ("0".equals(response.getString("Status"))) {
								showToast(response.getString("Message"));
								startActivity(new Intent(
										getApplicationContext(),
										LoginActivity.class));
								SysApplication.getInstance().exit();

							}

							// Each getString throws JSONException when its key is missing; the
							// catch below logs it, and the fields assigned before that key keep
							// their new values while the later ones stay unset.
							title = response.getString("GovTitle");
							DocumentTitle.setText(response.getString("GovTitle"));
							DocumentId.setText(response.getString("GovId"));
							EditUserName.setText(response
									.getString("EditUserName"));
							DocumentTime.setText(response.getString("GovTime"));
							DocumentPathCurrent.setText(response
									.getString("GovPathCurrent"));
							DocumentClassName.setText(response
									.getString("GovClassName"));

							url = response.getString("Content");
							path = response.getString("GovPath");
							DocumentPathOrder = response.getString("GovPathOrder");
							DocEditPath = response.getString("GovEditPath");
							dcName =  response.getString("GovClassName");

							// rush_btn becomes visible with a new label only when classId is "3"
							// and the reply's isHtml5 is "1".
							if("3".equals(getIntent().getStringExtra("classId"))){
								if("1".equals(response.getString("isHtml5"))){
									rush_btn.setVisibility(View.VISIBLE);
									rush_btn.setText("立即处理");
								}
							}

							DocPathState.setText(response
									.getString("GovPathState"));

							// A non-numeric GovPathOrder throws here. The catch below then
							// logs it, and the colour and avatar steps are skipped.
							int DocumentPathOrderInt = Integer
									.parseInt(response
											.getString("GovPathOrder"));
							{

								// Orders of 10 and above get white when the state text is empty
								// and topcolor otherwise; order 1 gets orange; all other values,
								// such as 0, 5 or negatives, get white. For example, "12" with a
								// non-empty state gives topcolor.
								if (DocumentPathOrderInt >= 10) {
									if (DocPathState.getText().toString()
											.equals("")) {
										DocPathState.setBackgroundColor(getResources()
												.getColor(R.color.white));
									} else {
										DocPathState.setBackgroundColor(getResources()
												.getColor(R.color.topcolor));
									}
								} else if (DocumentPathOrderInt == 1) {
									DocPathState.setBackgroundColor(getResources()
											.getColor(R.color.orange));
								} else {
									DocPathState.setBackgroundColor(getResources()
											.getColor(R.color.white));
								}

							}

							// The author avatar uses the same imageServerUrl prefix as the comment
							// rows.
							imageLoader.displayImage(
									SharedPreferecesUtil.getString(getApplicationContext(),"userinfo","imageServerUrl")+
											response.getString("EditUserPic"),
									EditUserPic);
							MyLogger.showloge("====="+url);
						} catch (Exception e) {
							MyLogger.showloge(e.toString());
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
	 * Fetches page 1 with up to 100 comments for id; this request sends the user as "userid",
	 * while GovShow sends "UserId".
	 */
	public void DocumentComments() {
		RequestParams params = new RequestParams();
		params.put("method", "GovComments");
		params.put("Page", "1");
		params.put("PageSize", "100");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("id", id);
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart(String url) {
						// No progress dialog here, so only DocumentShow's dialog is shown while
						// loading.
						MyLogger.showloge("===" + url);
					}

					@Override
					public void onSuccess(JSONObject response) {
						try {
							// 登录变化
							if ("0".equals(response.getString("Status"))) {
								showToast(response.getString("Message"));
								startActivity(new Intent(
										getApplicationContext(),
										LoginActivity.class));
								SysApplication.getInstance().exit();

							}

							JSONArray jsonArray = response
									.getJSONArray("Data");
							// An empty Data array swaps the list for the layout1 placeholder.
							if (jsonArray.length() == 0) {
								layout1.setVisibility(View.VISIBLE);
								listview.setVisibility(View.GONE);
							}
							// Rows are appended without clearing list, and initData calls this
							// method once.
							for (int i = 0; i < jsonArray.length(); i++) {
								list.add(JsonUtil.jsonObj2Map(jsonArray
										.getJSONObject(i)));
							}
							// Without this call the ListView would not show the rows just added.
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							MyLogger.showloge(e.toString());
							// The placeholder replaces the list only when no rows were added
							// before the parse error.
							if (list.isEmpty()) {
								layout1.setVisibility(View.VISIBLE);
								listview.setVisibility(View.GONE);
							}
						}
					}

					@Override
					public void onFailure(Throwable error) {
						// A network failure only shows a toast; the list and the placeholder keep
						// their current visibility.
						showToast("您的网络不给力呀");
					}

					@Override
					public void onFinish(String url) {
					}

				});
	}

	@Override
	public void doBack(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Clears the static reference only if it still points here, so destroying an older
		// instance does not wipe a newer one.
		if (governmentDetailActivity == this) {
			governmentDetailActivity = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the form page using the Content URL from GovShow.
		case R.id.DocumentSelect:
		    //把表单地址过去
			startActivity(new Intent(this, ContentActivity.class)
					.putExtra("url", url).putExtra("title", "表单详情"));
			break;
		case R.id.DocumentPath:
			//把流程图地址过去
			startActivity(new Intent(this, ContentActivity.class)
					.putExtra("url", path).putExtra("title", "流程图"));
			break;
		case R.id.DocumentAgreeSubmit:
			// The button's current label is sent as Flag, so changing the label changes the value
			// passed on.
			startActivity(new Intent(this, GovernmentAgreeActivity.class)
					.putExtra("id", id).putExtra("Flag",
							DocumentAgreeSubmit.getText().toString()));
			break;
		case R.id.btn_finish:
			// Passes the GovPathOrder string saved by DocumentShow.
			startActivity(new Intent(this, GovernmentTipsActivity.class)
					.putExtra("id", id).putExtra("DocumentPathOrder",
							DocumentPathOrder));
			break;
		case R.id.btn_disagree:
			startActivity(new Intent(this, GovernmentAgreeActivity.class)
					.putExtra("id", id).putExtra("Flag",
							btn_disagree.getText().toString()));
			break;

		case R.id.DocumentReturn:
			// The return screen also receives the button label as Flag.
			startActivity(new Intent(this, GovernmentReturnActivity.class)
					.putExtra("id", id).putExtra("Flag",
							DocumentReturn.getText().toString()));
			break;
		case R.id.rush_btn:
			// With classId "3" the button opens the edit path in ContentActivity with type 2; for
			// any other classId it opens DocumentCuiBanActivity with the title, the id and number
			// 2.
			if("3".equals(getIntent().getStringExtra("classId"))){//点击进行处理
				startActivity(new Intent(this, ContentActivity.class)
						.putExtra("title",dcName).putExtra("url",DocEditPath )
						.putExtra("type",2));
			}else{
				startActivity(new Intent(this, DocumentCuiBanActivity.class)
						.putExtra("title", title)
						.putExtra("id", id)
						.putExtra("number",2));
			}

			break;
		default:
			break;
		}
	}
}
