/*
 * Shows one vehicle-use record, fetched from the server by the "id" intent extra, together with
 * its approval path. initData binds the views, builds the path list adapter over the shared list
 * and registers the click listeners. It then calls UseCarView, whose callback fills the text
 * fields, caches several values for the edit screen and appends path entries to the list before
 * refreshing the adapter. onClick either opens the edit screen with the cached values or opens
 * CarSpNextActivity with the record id and an AuditState value that differs for each of the three
 * buttons.
 */
package com.pelsano.gwyc;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.JsonUtil;
import com.android.util.SharedPreferecesUtil;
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

public class CarDetailActivity extends TopActivity implements View.OnClickListener {
	TextView UserName;
	TextView CurrState;
	TextView AutoNo;
	TextView AddrStar;
	TextView AddrEnd;
	TextView UsedType;
	TextView Reason;
	Button DocumentAgreeSubmit;
	Button DocumentReturn;
	Button btn_disagree;
	TextView TimeEnd;
	TextView TimeStar;
	RelativeLayout rLayout;
	/**
	 * Backing list for the path adapter. The adapter keeps this same reference, so rows appear
	 * only after the response callback appends to it and notifies the adapter.
	 */
	private List<Map<String, String>> list = null;
	ListView listview;
	/**
	 * Set in initData to the most recently created instance of this screen.
	 */
	public static CarDetailActivity carDetailActivity;
	private SimpleAdapter adapter;
	ImageView pic;
	/**
	 * These values are copied from the first Data record in the response so that a click on update
	 * can pass them on; they stay null until a successful response arrives.
	 */
	String autoNo;
	String timeStar;
	String timeEnd;
	String addrStar;
	String addrEnd;
	String reason;
	TextView update;
	String AutoFeeId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_detail);
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	/**
	 * Order matters: the list must exist before the SimpleAdapter is built over it, and UseCarView
	 * runs last because its callback writes into the views and the adapter bound here.
	 */
	public void initData() {
		list = new ArrayList<Map<String, String>>();
		((TextView) findViewById(R.id.head_title)).setText("用车详情");
		carDetailActivity = this;
		update = (TextView) findViewById(R.id.update);
		pic = (ImageView) findViewById(R.id.Pic);
		UserName = (TextView) findViewById(R.id.UserName);
		CurrState = (TextView) findViewById(R.id.CurrState);
		AutoNo = (TextView) findViewById(R.id.AutoNo);
		TimeStar = (TextView) findViewById(R.id.TimeStar);
		TimeEnd = (TextView) findViewById(R.id.TimeEnd);
		AddrStar = (TextView) findViewById(R.id.AddrStar);
		AddrEnd = (TextView) findViewById(R.id.AddrEnd);
		UsedType = (TextView) findViewById(R.id.UsedType);
		Reason = (TextView) findViewById(R.id.Reason);
		DocumentAgreeSubmit = (Button) findViewById(R.id.DocumentAgreeSubmit);
		btn_disagree = (Button) findViewById(R.id.btn_disagree);
		DocumentReturn = (Button) findViewById(R.id.DocumentReturn);
		rLayout = (RelativeLayout) findViewById(R.id.rLayout);
		// The approval panel is shown only when the caller passes flag "1"; the list screen in
		// this document passes "0", so the panel keeps its layout visibility there.
		if (getIntent().getStringExtra("flag").equals("1")) {
			rLayout.setVisibility(ViewGroup.VISIBLE);
		}
		listview = (ListView) findViewById(R.id.listview);
		adapter = new SimpleAdapter(this, list, R.layout.car_detail_item,
				new String[] { "DocumentPathOrder", "RealName", "CommentDate",
						"Remark" }, new int[] { R.id.DocumentPathOrder,
						R.id.RealName, R.id.CommentDate, R.id.Remark }) {
			// Runs after the default key-to-view binding and replaces two of the bound texts. For
			// example, RealName "A" with WorkName "B" shows as "A(B)".
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView RealName = (TextView) view
						.findViewById(R.id.RealName);
				RealName.setText(((String) list.get(position).get("RealName"))
						.toString()
						+ "("
						+ ((String) list.get(position).get("WorkName"))
								.toString() + ")");
				// CurrNode is parsed as an integer: 1 draws the name in red, and any other number
				// uses the normal text color.
				if (Integer.parseInt(((String) list.get(position).get(
						"CurrNode")).toString()) == 1) {
					RealName.setTextColor(getResources().getColor(R.color.red));
				} else {
					RealName.setTextColor(getResources().getColor(
							R.color.maop_text_color));
				}
				TextView DocumentPathOrder = (TextView) view
						.findViewById(R.id.DocumentPathOrder);
				// The step number shown is the 1-based row position, so position 0 shows "1",
				// replacing the value bound from the map.
				DocumentPathOrder.setText(position + 1 + "");
				return view;
			}
		};
		listview.setAdapter(adapter);

		DocumentAgreeSubmit.setOnClickListener(this);
		btn_disagree.setOnClickListener(this);
		DocumentReturn.setOnClickListener(this);
		update.setOnClickListener(this);
		UseCarView();
	}

	/**
	 * Sends the method name, the user id and key stored in the "userinfo" preferences, and the
	 * record id to the stored network address. A progress dialog is shown on start and removed on
	 * finish and on failure.
	 */
	public void UseCarView() {
		RequestParams params = new RequestParams();
		params.put("method", "UseCarView");
		params.put("userid", SharedPreferecesUtil.getString(this, "userinfo",
				"UserId"));
		params.put("Key", SharedPreferecesUtil.getString(this, "userinfo",
				"Key"));
		params.put("id", getIntent().getStringExtra("id"));
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(),
				"userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart(String tag) {
						MyLogger.showloge("===" + tag);
						showProgressDialog();
					}

					@Override
					public void onSuccess(JSONObject jobj) {
						try {
							// Any Status other than "0" counts as success, and only the first
							// element of Data is read.
							if (!"0".equals(jobj.getString("Status"))) {
								JSONArray Data = jobj.getJSONArray("Data");
								// The image URL is the stored imageServerUrl prefix joined
								// directly with the record's Pic path.
								imageLoader
										.displayImage(
												SharedPreferecesUtil
														.getString(
																getApplicationContext(),
																"userinfo",
																"imageServerUrl")
														+ Data.getJSONObject(0)
																.getString(
																		"Pic"),
												pic);
								autoNo=Data.getJSONObject(0)
								.getString("AutoNo");
								timeStar= Data.getJSONObject(0)
								.getString("TimeStar");
								timeEnd= Data.getJSONObject(0)
								.getString("TimeEnd");
								addrStar=Data.getJSONObject(0)
								.getString("AddrStar");
								addrEnd=Data.getJSONObject(0)
								.getString("AddrEnd");
								reason=Data.getJSONObject(0)
								.getString("Reason");
								AutoFeeId=Data.getJSONObject(0)
								.getString("AutoFeeId");
								UserName.setText(Data.getJSONObject(0)
										.getString("UserName"));
								CurrState.setText(Data.getJSONObject(0)
										.getString("CurrState"));
								AutoNo.setText(autoNo);
								TimeStar.setText(timeStar);
								TimeEnd.setText(timeEnd);
								AddrStar.setText( addrStar);
								AddrEnd.setText( addrEnd);
								UsedType.setText(Data.getJSONObject(0)
										.getString("UsedType"));
								Reason.setText(reason);
								// The update link is shown only when NodeNo equals "9" and is
								// hidden for every other value.
								if (Data.getJSONObject(0).getString("NodeNo")
										.equals("9")) {
									update.setVisibility(View.VISIBLE);
								} else {
									update.setVisibility(View.GONE);
								}
								// Two specific CurrState values each get their own background
								// color, and any other state falls through to the third color.
								if (Data.getJSONObject(0).getString("CurrState")
										.equals("流转中")) {
									CurrState
											.setBackgroundColor(Color.parseColor("#18b4ed"));
								} else if (Data.getJSONObject(0)
										.getString("CurrState").equals("拟稿")) {
									CurrState
											.setBackgroundColor(Color.parseColor("#81bc03"));
								} else {
									CurrState
											.setBackgroundColor(Color.parseColor("#FFA500"));
								}
								// Each PathData entry becomes a map of strings and is appended to
								// the list created in initData; that list is not cleared here.
								JSONArray rootJson = Data.getJSONObject(0)
										.getJSONArray("PathData");
								for (int i = 0; i < rootJson.length(); i++) {
									list.add(JsonUtil
											.jsonObj2Map(rootJson
													.getJSONObject(i)));
								}
								adapter.notifyDataSetChanged();
							} else {
								// Status "0" shows the server message, opens the login screen and
								// calls exit on SysApplication, with which this activity
								// registered itself in onCreate.
								showToast(jobj.getString("Message"));
								startActivity(new Intent(getApplicationContext(),
	                                    LoginActivity.class));
								SysApplication.getInstance().exit();
							}
						} catch (JSONException e) {
							// When parsing fails, the error is logged and a toast is shown. Fields
							// set before the failing key keep their new values.
							MyLogger.showloge("===" + e.getMessage());
							showToast("数据解析失败");
						}
					}

					@Override
					public void onFinish(String tag) {
						removeProgressDialog();
					}

					@Override
					public void onFailure(Throwable e) {
						removeProgressDialog();
					}
				});
	}

	public void doBack(View view) {
		finish();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update:
			// Opens the edit screen with number 1 and the values cached from the last successful
			// response.
			startActivity(new Intent(CarDetailActivity.this, ApplyForCarActivity.class).putExtra("number", 1)
					.putExtra("autoNo", autoNo)
					.putExtra("autoNo", autoNo)
					.putExtra("timeStar", timeStar)
					.putExtra("timeEnd", timeEnd)
					.putExtra("addrStar", addrStar)
					.putExtra("addrEnd", addrEnd)
					.putExtra("reason", reason)
					.putExtra("AutoFeeId", AutoFeeId));
			break;
		case R.id.DocumentAgreeSubmit:
			// The three approval buttons all open CarSpNextActivity with the same record id and
			// differ only in AuditState: "1", "2" and "-1".
			startActivity(new Intent(CarDetailActivity.this,
					CarSpNextActivity.class).putExtra("id",
					getIntent().getStringExtra("id")).putExtra("AuditState", "1"));
			break;
		case R.id.btn_disagree:
			startActivity(new Intent(CarDetailActivity.this,
					CarSpNextActivity.class).putExtra("id",
					getIntent().getStringExtra("id")).putExtra("AuditState", "2"));

			break;
		case R.id.DocumentReturn:
			startActivity(new Intent(CarDetailActivity.this,
					CarSpNextActivity.class).putExtra("id",
					getIntent().getStringExtra("id")).putExtra("AuditState", "-1"));
			break;
		default:
			break;
		}

	}
}
