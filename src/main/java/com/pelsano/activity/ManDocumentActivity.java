/*
 * Shows a searchable list of approval form templates from the server, plus four buttons that open
 * DocumentActivity with types 0 to 3 and two badge counts. initData binds the views, attaches a
 * SimpleAdapter to the shared list and requests the templates. onResume refreshes the badges, so
 * they update when the user comes back from a child screen. Each search edit stores the text in
 * QueryStr and sends a new request. A reply whose captured query no longer equals QueryStr is
 * ignored, so only the latest search fills the list.
 */
package com.pelsano.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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

public class ManDocumentActivity extends TopActivity implements View.OnClickListener {
	ImageView btn1, btn2, btn3, btn4, tips_image;
	TextView num1, num2, CountNum;
	ListView listView;
	SharedPreferences sharedPreferences;
	/**
	 * Backing list of the SimpleAdapter built in initData; it is cleared and refilled in place so
	 * the adapter keeps the same object. Each map is keyed by the server's JSON field names.
	 */
	private List<Map<String, String>> list = null;
	private SimpleAdapter adapter;
	EditText searchText;
	/**
	 * Current search text; it is sent with each template request and compared again when the reply
	 * arrives.
	 */
	String QueryStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.document_man);
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	public void initData() {
		list = new ArrayList<Map<String, String>>();
		// Must be assigned before DocumentTemplateList runs at the end of initData, because the
		// request reads UserId and Key from these preferences.
		sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		TextView head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText("流程审批");
		btn1 = (ImageView) findViewById(R.id.btn1);
		btn2 = (ImageView) findViewById(R.id.btn2);
		btn3 = (ImageView) findViewById(R.id.btn3);
		btn4 = (ImageView) findViewById(R.id.btn4);
		num1 = (TextView) findViewById(R.id.num1);
		num2 = (TextView) findViewById(R.id.num2);
		searchText = (EditText) findViewById(R.id.searchText);
		searchText.addTextChangedListener(new TextChangedListener());
		CountNum = (TextView) findViewById(R.id.CountNum);
		tips_image = (ImageView) findViewById(R.id.tips_image);
		listView = (ListView) findViewById(R.id.listview);
		// Only the DocumentTemplateName value of each row map is shown; other keys such as Url
		// stay in the map for the click handler.
		adapter = new SimpleAdapter(this, list,
				R.layout.document_man_item,
				new String[] { "DocumentTemplateName" },
				new int[] { R.id.DocumentTemplateName });
		listView.setAdapter(adapter);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		// Passes the row's template name as title, its Url and type 0 to ContentActivity; position
		// indexes list directly.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				startActivity(new Intent(ManDocumentActivity.this,
						ContentActivity.class)
						.putExtra("title", list.get(position).get(
								"DocumentTemplateName"))
						.putExtra("url", list.get(position).get("Url"))
						.putExtra("type", 0));
			}
		});
		// Templates load once per creation, while the badge counts load in onResume, which also
		// runs after onCreate on first display.
		DocumentTemplateList();
	}

	protected void onResume() {
		super.onResume();
		DocumentNumList();
	}

	/**
	 * 审批流程列表
	 */
	public void DocumentTemplateList() {
		RequestParams params = new RequestParams();
		params.put("method", "DocumentTemplateList");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("QueryStr", QueryStr);
		// Captured so a late reply can be recognised: typing "a" then "ab" sends two requests, and
		// if the "a" reply arrives after QueryStr became "ab" it is dropped.
		final String query = QueryStr;
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(),
				"userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {
					public void onStart(String url) {
						MyLogger.showloge("===" + url);
						showProgressDialog();
					}

					public void onSuccess(JSONObject response) {
						if (!query.equals(QueryStr)) {
							return;
						}
						list.clear();
						try {
							String str = response.getString("Status");
							if ("0".equals(str)) {

							}
							// The heading shows the server's CountNum, not the number of rows
							// added to list.
							CountNum.setText("共" + response.getString("CountNum")
									+ "个表单");
							// Data is compared as raw text so an empty array adds nothing. Rows
							// of the current query replace any rows held before.
							if (!response.getString("Data").equals("[]")) {
								JSONArray rootJson = response.getJSONArray("Data");
								for (int i = 0; i < rootJson.length(); i++) {
									JSONObject data = rootJson.getJSONObject(i);
									list.add(JsonUtil.jsonObj2Map(data));
								}
							}
						} catch (JSONException e) {

						}
						// Runs even after a JSONException, so any rows parsed before the error are
						// still shown.
						adapter.notifyDataSetChanged();
					}

					// Chooses between the empty-state image and the list from the size of list at
					// this moment; zero rows shows tips_image.
					public void onFinish(String url) {
						if (list.size() == 0) {
							tips_image.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						} else {
							tips_image.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						}
						removeProgressDialog();
					}

					public void onFailure(Throwable error) {
						showToast("您的网络不给力呀");
						removeProgressDialog();
					}
				});
	}

	/**
	 * 获得审批数量角标
	 */
	public void DocumentNumList() {
		// Unlike the template request, this one shows no progress dialog and ignores failures, so
		// the badges refresh silently.
		RequestParams params = new RequestParams();
		params.put("method", "DocumentNumList");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(),
				"userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {
					public void onStart(String url) {
						MyLogger.showloge("===" + url);
					}

					public void onSuccess(JSONObject response) {
						try {
							String str = response.getString("Status");
							if ("0".equals(str)) {
								
							}
							// Both Num values are read before any badge changes, so a Data array
							// with fewer than two entries throws and leaves both badges as they
							// were.
							JSONArray rootJson = response.getJSONArray("Data");
							String mun1 = rootJson.getJSONObject(0).get("Num")
									.toString();
							String mun2 = rootJson.getJSONObject(1).get("Num")
									.toString();
							// The first entry's Num drives num2 and the second drives num1: 0
							// hides the badge, 3 shows "3", and 12 shows "N" because any value of
							// 10 or more is shown as "N".
							if (Integer.parseInt(mun1) != 0) {
								num2.setVisibility(View.VISIBLE);
								if (Integer.parseInt(mun1) >= 10) {
									num2.setText("N");
								} else {
									num2.setText(mun1);

								}
							} else {
								num2.setVisibility(View.GONE);
							}
							if (Integer.parseInt(mun2) != 0) {
								num1.setVisibility(View.VISIBLE);
								if (Integer.parseInt(mun2) >= 10) {
									num1.setText("N");
								} else {
									num1.setText(mun2);

								}
							} else {
								num1.setVisibility(View.GONE);
							}
						} catch (JSONException e) {

						}
					}

					public void onFinish(String url) {

					}

					public void onFailure(Throwable error) {

					}
				});
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void doBack(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Each button opens DocumentActivity with its own type (0 to 3) and a matching title
		// extra.
		switch (v.getId()) {
		case R.id.btn1:
			startActivity(new Intent(ManDocumentActivity.this,
					DocumentActivity.class).putExtra("type", 0)
					.putExtra("title", "待我审批"));
			break;
		case R.id.btn2:
			startActivity(new Intent(ManDocumentActivity.this,
					DocumentActivity.class).putExtra("type", 1)
					.putExtra("title", "已办审批"));
			break;
		case R.id.btn3:
			startActivity(new Intent(ManDocumentActivity.this,
					DocumentActivity.class).putExtra("type", 2)
					.putExtra("title", "申请查询"));
			break;
		case R.id.btn4:
			startActivity(new Intent(ManDocumentActivity.this,
					DocumentActivity.class).putExtra("type", 3)
					.putExtra("title", "草稿箱"));
			break;
		default:
			break;
		}
	}

	/**
	 * Sends a request on every text edit, without any delay or batching.
	 */
	class TextChangedListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

			// The list is emptied before the request, but the view only redraws when a matching
			// reply calls notifyDataSetChanged.
			list.clear();
			QueryStr = searchText.getText().toString();
			DocumentTemplateList();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	}
}
