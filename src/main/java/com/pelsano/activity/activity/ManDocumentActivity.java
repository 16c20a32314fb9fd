/*
 * Shows a searchable list of document templates fetched from the server, plus three badge counters
 * and four buttons that open the category screens. onCreate calls initData, which wires the views,
 * binds an adapter to the shared list and sends the first template request; onResume sends the
 * badge count request. Each edit of the search box clears the list, stores the text in QueryStr
 * and sends a new template request. requestSeq lets a template reply be used only if no newer
 * template request has started since. Tapping a row opens ContentActivity with that row's title
 * and Url.
 */
package com.pelsano.activity.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.abs.kit.KitLog;
import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.JsonUtil;
import com.android.util.SharedPreferecesUtil;
import com.dorroro.UserInfoManager;
import com.dorroro.bean.GvoMessageNumBean;
import com.dorroro.callback.HttpCallback;
import com.dorroro.widget.DocumentPopWindow;
import com.pelsano.activity.R;
import com.pelsano.activity.utils.MyLogger;
import com.pelsano.activity.utils.RegexValidateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 流程审批
 */
public class ManDocumentActivity extends TopActivity implements View.OnClickListener {
	ListView listView;
	TextView headIcon;
	TextView CountNum;
	EditText searchText;
	SharedPreferences sharedPreferences;
	/**
	 * Backing data for the adapter, so it is changed in place with clear and add after initData;
	 * each map is one server Data entry, keyed by its JSON field names.
	 */
	private List<Map<String, String>> list = null;
	ImageView btn1, btn2, btn3, btn4, tips_image;
	private SimpleAdapter adapter;
	TextView num1, num2, num3;
	/**
	 * Filter sent as QueryStr with every template request; set from the search box just before
	 * each search request.
	 */
	String QueryStr = "";
	/** Number of the latest template list request; replies to older requests are ignored. */
	private int requestSeq = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.document_man);
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	public void initData() {
		list = new ArrayList<Map<String, String>>();
		sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		TextView title = (TextView) findViewById(R.id.head_title);
		title.setText("流程审批");
		btn1 = (ImageView) findViewById(R.id.btn1);
		btn2 = (ImageView) findViewById(R.id.btn2);
		btn3 = (ImageView) findViewById(R.id.btn3);
		btn4 = (ImageView) findViewById(R.id.btn4);
		num1 = (TextView) findViewById(R.id.num1);
		num2 = (TextView) findViewById(R.id.num2);
		num3 = (TextView) findViewById(R.id.num3);
		headIcon = (TextView) findViewById(R.id.head_right_with_arrow);
		searchText = (EditText) findViewById(R.id.searchText);
		searchText.addTextChangedListener(new TextChangedListener());
		CountNum = (TextView) findViewById(R.id.CountNum);

		tips_image = (ImageView) findViewById(R.id.tips_image);
		listView = (ListView) findViewById(R.id.listview);
		// Binds only the DocumentTemplateName key to the row text; the getView override then
		// colours that text from the row's FontColor.
		adapter = new SimpleAdapter(this, list, R.layout.document_man_item, new String[] { "DocumentTemplateName" },
				new int[] { R.id.DocumentTemplateName }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView t = (TextView) view.findViewById(R.id.DocumentTemplateName);
				String color=list.get(position).get("FontColor");
				// An empty or missing FontColor falls back to grey; otherwise the server value
				// goes to Color.parseColor, which reads forms such as #RRGGBB.
				if(RegexValidateUtil.isNull(color)){
					t.setTextColor(Color.parseColor("#555555"));
				}else{
					t.setTextColor(Color.parseColor(color));
				}
				return view;
			}
		};
		listView.setAdapter(adapter);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		// 绑定点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the template with type 0, the row's name as title and its Url field as
				// url.
				startActivity(new Intent(ManDocumentActivity.this, ContentActivity.class)
						.putExtra("title", list.get(position).get("DocumentTemplateName"))
						.putExtra("url", list.get(position).get("Url")).putExtra("type", 0));
			}
		});
		// The first request is sent with QueryStr still empty.
		DocumentTemplateList();
		// One popup is built per screen and shown anchored to the header view on each tap.
		DocumentPopWindow documentPopWindow = new DocumentPopWindow(ManDocumentActivity.this);
		headIcon.setVisibility(View.VISIBLE);
		headIcon.setText("更多");
		headIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				documentPopWindow.showPopupWindow(v);
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, including right after onCreate, so the badges
		// are refreshed after visiting the sub-screens.
		DocumentNumList();
	}

	public void DocumentTemplateList() {
		RequestParams params = new RequestParams();
		params.put("method", "DocumentTemplateList");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("QueryStr", QueryStr);
		// Example: the initial call gets 1, typing "a" gets 2 and "ab" gets 3; if the reply to 2
		// arrives after 3 was sent, 2 != 3 and it is dropped, so the list is not filled twice.
		final int seq = ++requestSeq;
		// The address comes from the userinfo preferences, unlike DocumentNumList, which uses
		// UserInfoManager.
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart(String url) {
						MyLogger.showloge("===" + url);
						showProgressDialog();
					}

					@Override
					public void onSuccess(JSONObject response) {
						if (seq != requestSeq) {
							return;
						}
						try {
							KitLog.e(response.toString());
							if ("0".equals(response.getString("Status"))) {

							} else {

							}
							// The total comes from CountNum, not from the number of rows added; a
							// missing field throws JSONException and skips the rows.
							CountNum.setText("共" + response.getString("CountNum") + "个表单");
							// The string form of Data is compared with "[]" to skip empty arrays;
							// rows are appended, so old rows go only through the clear in
							// afterTextChanged.
							if (!response.getString("Data").equals("[]")) {

								JSONArray jsonArray = response.getJSONArray("Data");

								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray.getJSONObject(i);
									Map<String, String> map = JsonUtil.jsonObj2Map(jsonObject);
									list.add(map);
								}

							}
						} catch (JSONException e) {

						}
						// Runs even after a JSONException, so the list view matches whatever rows
						// were added.
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFinish(String url) {
						// Not checked against requestSeq; shows the placeholder image instead of
						// the list whenever the list is empty when a reply finishes.
						if (list.size() == 0) {
							tips_image.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						} else {
							tips_image.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						}
						removeProgressDialog();
					}

					@Override
					public void onFailure(Throwable error) {
						showToast("您的网络不给力呀");
						removeProgressDialog();
					}
				});

	}


	public void DocumentNumList() {
		RequestParams params = new RequestParams();
		params.put("method", "DocumentNumList");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));

		HttpUtil.get(UserInfoManager.getInstance().requestUrl(), params, new HttpCallback<GvoMessageNumBean>() {
			@Override
			public void onSuccess(GvoMessageNumBean bean) {
				try {

					// Counts default to "0", so a category missing from the reply hides its badge.
					String DraftsNum = "0";
					String DocumentNum = "0";

					String CopyMe = "0";// 抄送我
					if (bean.data != null && bean.data.size() > 0) {

						// Matches entries by appEn; if a key repeats, the last entry wins.
						for (GvoMessageNumBean.DataBean dateBean : bean.data) {
							if ("DraftsNum".equals(dateBean.appEn)) {
								DraftsNum = dateBean.num;
							}
							if ("Document".equals(dateBean.appEn)) {
								DocumentNum = dateBean.num;
							}
							if ("CopyMe".equals(dateBean.appEn)) {
								CopyMe = dateBean.num;
							}
						}
					}

					// Each badge follows one rule: 0 hides it, 1 to 9 shows the digit, 10 or more
					// shows "N" (for example 3 shows "3" and 12 shows "N"). A non-numeric count
					// throws into the catch and stops the update, so with a bad DraftsNum, num3
					// and num1 keep their old state.
					if (Integer.parseInt(DraftsNum) == 0) {
						num2.setVisibility(View.GONE);
					} else {
						num2.setVisibility(View.VISIBLE);
						if (Integer.parseInt(DraftsNum) >= 10) {
							num2.setText("N");
						} else {
							num2.setText(DraftsNum);
						}
					}

					if (Integer.parseInt(CopyMe) == 0) {
						num3.setVisibility(View.GONE);
					} else {
						num3.setVisibility(View.VISIBLE);
						if (Integer.parseInt(CopyMe) >= 10) {
							num3.setText("N");
						} else {
							num3.setText(CopyMe);
						}
					}
					if (Integer.parseInt(DocumentNum) == 0) {
						num1.setVisibility(View.GONE);
					} else {
						num1.setVisibility(View.VISIBLE);
						if (Integer.parseInt(DocumentNum) >= 10) {
							num1.setText("N");
						} else {
							num1.setText(DocumentNum);
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	public void doBack(View view) {
		ManDocumentActivity.this.finish();
	}

	@Override
	public void onClick(View v) {
		// btn1, btn2 and btn3 open DocumentUI with types 0, 2 and 4; btn4 opens DocumentActivity
		// with type 3.
		switch ((v.getId())) {
		case R.id.btn1:
			startActivity(new Intent(this, DocumentUI.class).putExtra("type", 0).putExtra("title", "待我审批"));
			break;
		case R.id.btn2:
			startActivity(new Intent(this, DocumentUI.class).putExtra("type", 2).putExtra("title", "我的申请"));
			break;
		case R.id.btn3:
			startActivity(new Intent(this, DocumentUI.class).putExtra("type", 4).putExtra("title", "知会我的"));
			break;
		case R.id.btn4:
			startActivity(new Intent(this, DocumentActivity.class).putExtra("type", 3).putExtra("title", "草稿箱"));
			break;

		default:
			break;
		}
	}

	/**
	 * Triggers a fresh template search on every edit of the search box, so each keystroke sends
	 * one request.
	 */
	class TextChangedListener implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The list is cleared and shown empty before the request, so replies add to an empty
			// list.
			list.clear();
			adapter.notifyDataSetChanged();
			QueryStr = searchText.getText().toString();
			DocumentTemplateList();
		}
	}

}
