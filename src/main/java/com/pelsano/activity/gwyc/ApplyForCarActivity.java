/*
 * Builds and submits a car-use request form. Setup fills default times and asks the server for the
 * car-use type list and a default approver path; each request goes to the address stored under
 * networkAddr, with a method parameter naming the call. Chosen approvers live in topList, which
 * the horizontal list shows with a trailing blank entry acting as an add button. Tapping that
 * entry opens the phone book, whose pick comes back through onActivityResult, and tapping a named
 * entry removes it. Submitting validates the fields, joins the approvers' UserIds into sid and
 * sends UseCarAdd; when the intent carries number 1 the form is prefilled and AutoFeeId is sent as
 * the record id.
 */
package com.pelsano.activity.gwyc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.SharedPreferecesUtil;
import com.dorroro.bean.PhoneBookBean.DataBean;
import com.dorroro.ui.PhoneBookUI;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.LoginActivity;
import com.pelsano.activity.activity.SysApplication;
import com.pelsano.activity.activity.TopActivity;
import com.pelsano.activity.utils.MyLogger;
import com.pelsano.activity.utils.TimeUtils;
import com.pelsano.activity.view.HorizontalListView;
import com.timepicker.TimePickerDialog;
import com.timepicker.data.Type;
import com.timepicker.listener.OnDateSetListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyForCarActivity extends TopActivity implements
		View.OnClickListener {

	LinearLayout beginLayout, endLayout, usedTypeLayout;
	TextView ok_btn, time;
	TextView TimeStar, TimeEnd, UsedType;
	EditText AddrStar, AddrEnd, AutoNo, Reason;
	SharedPreferences sharedPreferences;
	private HorizontalListView hListView;
	/**
	 * Set only after the submit checks pass, just before UseCarAdd reads it.
	 */
	String sid;// 审批人的id

	// 前面显示已经选择的联系人
	private TopAdapter topAdapter;
	/**
	 * Approvers in display order; each method that rebuilds it appends a blank entry (empty
	 * RealName) at the end, and the submit checks count on that entry being last.
	 */
	private ArrayList<DataBean> topList;
	/**
	 * id and ti hold the AuditNo and AuditName of the chosen car-use type; id is what UseCarAdd
	 * sends as UsedType, and it stays empty if the server returns no types.
	 */
	String id = "";
	String ti = "";
	/**
	 * Empty for a new request; set from the intent when number is 1 and sent as the id parameter.
	 */
	String AutoFeeId = "";
	/**
	 * Parallel arrays filled by paramlist, where index i of ids pairs with index i of titles; both
	 * stay null until that request succeeds.
	 */
	String[] ids = null;
	String[] titles = null;

	/**
	 * Built lazily on first use and then reused.
	 */
	TimePickerDialog mStartDialogAll, mEndDialogAll;
	SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Index checked in the type dialog, so reopening it shows the last choice.
	 */
	int item = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_applyfor);
		SysApplication.getInstance().addActivity(this); // 这里是添加到自定义的应用中的栈里面
		initData();
	}

	public void initData() {
		sharedPreferences = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		TextView text = (TextView) findViewById(R.id.head_title);
		text.setText("用车申请");

		topList = new ArrayList<DataBean>();
		// Starts with only the blank add entry, so the picker works before usecaroldpath answers.
		DataBean dataBean = new DataBean();
		dataBean.Pic = "";
		dataBean.RealName = "";
		dataBean.bgColor = "";
		topList.add(dataBean);
		hListView = (HorizontalListView) findViewById(R.id.hlistview);
		topAdapter = new TopAdapter(getApplication(), topList);
		hListView.setAdapter(topAdapter);

		// Must run before the listener calls below, since the layout fields are null until it
		// finds them.
		initView();

		hListView.setOnItemClickListener(new CityListOnItemClick());

		beginLayout.setOnClickListener(this);
		endLayout.setOnClickListener(this);
		usedTypeLayout.setOnClickListener(this);
		ok_btn.setOnClickListener(this);

		// Both requests are asynchronous and their replies may arrive in either order.
		paramlist();// 调用用车类型接口
		usecaroldpath();// 查询审批人
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker can return no Intent; request code 1 is the one CityListOnItemClick
		// passes to the phone book.
		if (data == null)
			return;
		if (requestCode == 1) {
			DataBean bean = data.getParcelableExtra("phoneCallback");
			if (bean != null) {
				// i stays 1 unless an entry with the same RealName is found, so duplicates are
				// detected by name rather than UserId; blank entries are removed during the scan.
				int i = 1;
				for (int k = 0; k < topList.size(); k++) {
					if (topList.get(k).RealName.equals("")) {
						topList.remove(k);
					} else if (topList.get(k).RealName.equals(bean.RealName)) {
						i = 0;
					}
				}
				// Both branches append a blank entry, so the add button is put back at the end
				// after a pick.
				if (i == 1) {
					DataBean dataBean = new DataBean();
					dataBean.RealName = bean.RealName;
					dataBean.bgColor = bean.bgColor;
					dataBean.UserId = bean.UserId;
					dataBean.Pic = "";
					topList.add(dataBean);

					DataBean dataBean1 = new DataBean();
					dataBean1.Pic = "";
					dataBean1.RealName = "";
					dataBean1.bgColor = "";
					topList.add(dataBean1);
					topAdapter.notifyDataSetChanged();
				} else {
					showToast("该审批人已经存在");
					DataBean dataBean = new DataBean();
					dataBean.Pic = "";
					dataBean.RealName = "";
					dataBean.bgColor = "";
					topList.add(dataBean);
					topAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	// 初始化控件
	private void initView() {
		beginLayout = (LinearLayout) findViewById(R.id.beginLayout);
		endLayout = (LinearLayout) findViewById(R.id.endLayout);
		usedTypeLayout = (LinearLayout) findViewById(R.id.usedTypeLayout);

		TimeStar = (TextView) findViewById(R.id.TimeStar);
		TimeEnd = (TextView) findViewById(R.id.TimeEnd);
		UsedType = (TextView) findViewById(R.id.UsedType);

		// Start defaults to now and end to getNextTime, both in the pattern sf uses, so the
		// TimeUtils comparisons read every value in one format.
		TimeStar.setText(TimeUtils.getNowTime("yyyy-MM-dd HH:mm"));
		TimeEnd.setText(TimeUtils.getNextTime("yyyy-MM-dd HH:mm"));

		ok_btn = (TextView) findViewById(R.id.ok_btn);
		time = (TextView) findViewById(R.id.time);
		// Duration label for the two defaults with 天 appended; the picker callbacks later replace
		// it with getDatePoor's output.
		time.setText(TimeUtils.getTwoDay(
				TimeUtils.getNextTime("yyyy-MM-dd HH:mm"),
				TimeUtils.getNowTime("yyyy-MM-dd HH:mm"))+"天");

		AddrStar = (EditText) findViewById(R.id.AddrStar);
		AddrEnd = (EditText) findViewById(R.id.AddrEnd);
		Reason = (EditText) findViewById(R.id.Reason);
		AutoNo = (EditText) findViewById(R.id.AutoNo);

		// Edit mode: the fields are prefilled from the intent extras.
		if (getIntent().getIntExtra("number", 0) == 1) {
			AutoFeeId = getIntent().getStringExtra("AutoFeeId");

			TimeStar.setText(getIntent().getStringExtra("timeStar"));
			TimeEnd.setText(getIntent().getStringExtra("timeEnd"));
			AddrStar.setText(getIntent().getStringExtra("addrStar"));
			AddrEnd.setText(getIntent().getStringExtra("addrEnd"));
			Reason.setText(getIntent().getStringExtra("reason"));
			AutoNo.setText(getIntent().getStringExtra("autoNo"));
		}
	}

	/**
	 * 用车类型
	 * */
	public void paramlist() {
		RequestParams params = new RequestParams();
		params.put("method", "paramlist");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("AuditType", "用车类型");

		HttpUtil.get(
				SharedPreferecesUtil.getString(getApplicationContext(),
						"userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart(String api) {
						MyLogger.showloge("===" + api);
					}

					@Override
					public void onSuccess(JSONObject json) {
						try {
							// Status "0" is handled as an expired login: the message is shown,
							// login is opened and the app's tracked activities are closed; the
							// Data parsing below still runs afterwards.
							if ("0".equals(json.getString("Status"))) {
								showToast(json.getString("Message"));
								startActivity(new Intent(
										getApplicationContext(),
										LoginActivity.class));
								SysApplication.getInstance().exit();
							}
							JSONArray jsonArray = json.getJSONArray("Data");
							ids = new String[jsonArray.length()];
							titles = new String[jsonArray.length()];

							for (int i = 0; i < jsonArray.length(); i++) {
								ids[i] = jsonArray.getJSONObject(i).getString(
										"AuditNo");
								titles[i] = jsonArray.getJSONObject(i)
										.getString("AuditName");
							}
							// Preselects the first type, so a submit without opening the dialog
							// still sends an id.
							if (titles.length >= 1) {
								ti = titles[0];
								id = ids[0];
								UsedType.setText("" + titles[0]);
							}
						} catch (JSONException e) {
						}
					}

					@Override
					public void onFailure(Throwable error) {
						showToast("您的网络不给力呀");
					}

					@Override
					public void onFinish(String api) {
					}
				});
	}

	/**
	 * 查询审批人
	 * */
	public void usecaroldpath() {
		RequestParams params = new RequestParams();
		params.put("method", "usecaroldpath");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));

		HttpUtil.get(
				SharedPreferecesUtil.getString(getApplicationContext(),
						"userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart(String api) {
						MyLogger.showloge("===" + api);
					}

					@Override
					public void onSuccess(JSONObject json) {
						try {

							if ("0".equals(json.getString("Status"))) {
								showToast(json.getString("Message"));
								startActivity(new Intent(
										getApplicationContext(),
										LoginActivity.class));
								SysApplication.getInstance().exit();
							}

							JSONArray jsonArray = json.getJSONArray("Data");

							// The server's list replaces any approvers already shown, including
							// ones picked before the reply arrived.
							topList.clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								DataBean dataBean = new DataBean();
								dataBean.RealName = jsonArray.getJSONObject(i)
										.getString("RealName");
								dataBean.bgColor = jsonArray.getJSONObject(i)
										.getString("bgColor");
								dataBean.UserId = jsonArray.getJSONObject(i)
										.getString("UserId");
								dataBean.Pic = "";
								topList.add(dataBean);
							}

							DataBean dataBean = new DataBean();
							dataBean.Pic = "";
							dataBean.RealName = "";
							dataBean.bgColor = "";
							topList.add(dataBean);
							topAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							// A parse error can leave the list cleared or partly filled; a blank
							// entry is appended only when the last entry is not already blank, so
							// the add button is not doubled.
							if (topList.isEmpty()
									|| !topList.get(topList.size() - 1).RealName.equals("")) {
								DataBean dataBean = new DataBean();
								dataBean.Pic = "";
								dataBean.RealName = "";
								dataBean.bgColor = "";
								topList.add(dataBean);
							}
							topAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(Throwable error) {
						showToast("您的网络不给力呀");
					}

					@Override
					public void onFinish(String api) {
					}
				});
	}

	/**
	 * 用车申请
	 * */
	public void UseCarAdd() {
		RequestParams params = new RequestParams();
		params.put("method", "UseCarAdd");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));

		// Times go out as the displayed yyyy-MM-dd HH:mm text; AuditPath carries the pipe-joined
		// approver UserIds built in onClick.
		params.put("TimeStar", TimeStar.getText().toString());
		params.put("TimeEnd", TimeEnd.getText().toString());
		params.put("AddrStar", AddrStar.getText().toString());
		params.put("AddrEnd", AddrEnd.getText().toString());
		params.put("UsedType", id);
		params.put("AutoNo", AutoNo.getText().toString());
		params.put("Reason", Reason.getText().toString());
		params.put("AuditPath", sid);
		params.put("id", AutoFeeId);

		HttpUtil.get(
				SharedPreferecesUtil.getString(getApplicationContext(),
						"userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart(String api) {
						MyLogger.showloge("===" + api);
						// Removed in the non-"0" success branch, the parse-error branch and
						// onFailure.
						showProgressDialog("提交中...");
					}

					@Override
					public void onSuccess(JSONObject json) {
						try {

							if ("0".equals(json.getString("Status"))) {
								showToast(json.getString("Message"));
								startActivity(new Intent(
										getApplicationContext(),
										LoginActivity.class));
								SysApplication.getInstance().exit();
							} else {
								ok_btn.setEnabled(true);
								removeProgressDialog();
								// When editing, the detail screen is closed through its static
								// reference too, so both screens close together.
								if (getIntent().getIntExtra("number", 0) == 1) {
									CarDetailActivity.carDetailActivity
											.finish();
									finish();
								} else {
									finish();
								}
							}
						} catch (JSONException e) {
							ok_btn.setEnabled(true);
							removeProgressDialog();
							showToast("提交失败");
						}
					}

					@Override
					public void onFailure(Throwable error) {
						ok_btn.setEnabled(true);
						removeProgressDialog();
						showToast("您的网络不给力呀");
					}

					@Override
					public void onFinish(String api) {
					}
				});
	}

	@Override
	public void doBack(View v) {
		finish();
	}

	/**
	 * Accepts exactly seven characters: one character in the range 一 to 龥, one Latin letter, then
	 * five letters, digits or underscores; null or empty input returns false.
	 */
	public static boolean isCarnumberNO(String carnumber) {
		if (TextUtils.isEmpty(carnumber))
			return false;
		else
			return carnumber
					.matches("^[一-龥]{1}[A-Za-z]{1}[A-Za-z_0-9]{5}$");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.beginLayout:
			initStratTimeDialog(new OnDateSetListener() {

				@Override
				public void onDateSet(TimePickerDialog timePickerView,
						long millseconds) {
					String text = getDateToString(millseconds);
					TimeStar.setText(text);
					// The new start is accepted as picked; a start after the end is caught later
					// by the compare_date check on submit.
					time.setText(TimeUtils.getDatePoor(TimeEnd.getText().toString(), TimeStar.getText().toString()));
				}
			});
			break;
		case R.id.endLayout:
			initEndTimeDialog(new OnDateSetListener() {

				@Override
				public void onDateSet(TimePickerDialog timePickerView,
						long millseconds) {
					String text = getDateToString(millseconds);
					String poor = TimeUtils.getDatePoor(text, TimeStar.getText().toString());
					// A getDatePoor result of "-1" rejects the pick and leaves TimeEnd and the
					// duration label unchanged.
					if ("-1".equals(poor)) {
						showToast("请重新选择结束时间");
					} else {
						TimeEnd.setText(text);
						time.setText(poor);
					}
				}
			});
			break;

		case R.id.ok_btn:

			// Checks run in order and stop at the first failure with its message; compare_date
			// returning 1 rejects the start time.
			if (TimeUtils.compare_date(TimeStar.getText().toString(), TimeEnd
					.getText().toString()) == 1) {
				showToast("开始时间不能大于截止时间");
				return;
			} else if (AddrStar.getText().toString().equals("")) {
				showToast("始发地不能为空");
				return;
			} else if (AddrEnd.getText().toString().equals("")) {
				showToast("目的地不能为空");
				return;
			} else if (AutoNo.getText().toString().equals("")) {
				showToast("车牌号不能为空");
				return;
			} else if (AutoNo.getText().toString().trim().length() != 7) {
				showToast("请输入正确的车牌号");
				return;
			} else if (Reason.getText().toString().equals("")) {
				showToast("用车事由不能为空");
				return;
			} else if (topList.size() == 1) {
				showToast("请选择审批人");
				return;
			} else if (topList.size() == 2) {
				// One approver plus the blank entry: that UserId is used alone with no separator.
				sid = topList.get(0).UserId;
			} else {
				// Every entry but the trailing blank one is joined: UserIds 5 and 7 give 5|7|, and
				// the last pipe is cut to leave 5|7.
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < topList.size() - 1; i++) {
					sb.append(topList.get(i).UserId + "|");
				}
				sid = sb.toString().substring(0, sb.toString().length() - 1);
			}
			// Disabled to block a second submission while the request runs. It is re-enabled in
			// the non-"0" success branch and when the request fails.
			ok_btn.setEnabled(false);
			UseCarAdd();
			break;
		case R.id.usedTypeLayout:
			// Until paramlist succeeds ids is null and the tap does nothing.
			if (ids != null) {
				new AlertDialog.Builder(ApplyForCarActivity.this)
						.setTitle("请选择")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setSingleChoiceItems(titles, item,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										item = which;
										ti = titles[which];
										id = ids[which];
										UsedType.setText("" + titles[which]);
										dialog.dismiss();
									}
								}).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化开始日期
	 * 
	 * @param listener
	 */
	private void initStratTimeDialog(OnDateSetListener listener) {
		// Built once, so the listener from the first call stays attached and later listeners go
		// unused; the minimum and current time also stay fixed at that first build, and the
		// maximum is 315360000000 ms after it, which is 3650 days.
		if (mStartDialogAll == null) {
			mStartDialogAll = new TimePickerDialog.Builder()
					.setCallBack(listener).setCancelStringId("取消")
					.setSureStringId("确认").setTitleStringId("开始时间")
					.setYearText("年").setMonthText("月").setDayText("日")
					.setHourText("时").setMinuteText("分")
					.setCyclic(true)
					.setMinMillseconds(System.currentTimeMillis())
					.setMaxMillseconds(System.currentTimeMillis() + 315360000000L)
					.setCurrentMillseconds(System.currentTimeMillis())
					.setThemeColor(getResources().getColor(R.color.timepicker_toolbar_bg))
					.setType(Type.MONTH_DAY_HOUR_MIN)
					.setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
					.setWheelItemTextSelectorColor(getResources().getColor(R.color.timepicker_toolbar_bg))
					.setWheelItemTextSize(12).build();
		}
		// The same dialog instance is shown again on every tap, under the tag allStart.
		mStartDialogAll.show(getSupportFragmentManager(), "allStart");
	}

	/**
	 * 初始化结束日期
	 * 
	 * @param listener
	 */
	private void initEndTimeDialog(OnDateSetListener listener) {
		// Same one-time build as the start dialog, with the tag allEnd; its minimum and maximum
		// are also fixed at its first build.
		if (mEndDialogAll == null) {
			mEndDialogAll = new TimePickerDialog.Builder().setCallBack(listener)
					.setCancelStringId("取消").setSureStringId("确认")
					.setTitleStringId("结束时间").setYearText("年").setMonthText("月")
					.setDayText("日").setHourText("时").setMinuteText("分")
					.setCyclic(true)
					.setMinMillseconds(System.currentTimeMillis())
					.setMaxMillseconds(System.currentTimeMillis() + 315360000000L)
					.setCurrentMillseconds(System.currentTimeMillis())
					.setThemeColor(getResources().getColor(R.color.timepicker_toolbar_bg))
					.setType(Type.MONTH_DAY_HOUR_MIN)
					.setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
					.setWheelItemTextSelectorColor(getResources().getColor(R.color.timepicker_toolbar_bg))
					.setWheelItemTextSize(12).build();
		}
		mEndDialogAll.show(getSupportFragmentManager(), "allEnd");
	}

	// 格式化时间
	public String getDateToString(long time) {
		// Uses sf's yyyy-MM-dd HH:mm pattern, so picked times match the text initView writes and
		// TimeUtils reads.
		Date date = new Date(time);
		return sf.format(date);
	}

	/**
	 * Holds the activity's topList object itself, so changes made there appear after
	 * notifyDataSetChanged.
	 */
	public class TopAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<DataBean> list;

		public TopAdapter(Context context, List<DataBean> list) {
			this.inflater = LayoutInflater.from(context);
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows inflate the layout and cache their views in a ViewHolder tag; recycled rows
			// reuse it.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.contact_top_list_item1,
						null);
				holder = new ViewHolder();
				holder.text_view = (TextView) convertView
						.findViewById(R.id.text_view);
				holder.image_view = (ImageView) convertView
						.findViewById(R.id.image_view);
				holder.line = (TextView) convertView.findViewById(R.id.line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Three cases: no Pic with a name gives a text avatar, no Pic and no name gives the
			// add icon, and a Pic loads an image.
			if (list.get(position).Pic.equals("")) {
				if (!list.get(position).RealName.equals("")) {
					holder.image_view.setVisibility(View.GONE);
					holder.text_view.setVisibility(View.VISIBLE);
					holder.line.setVisibility(View.VISIBLE);
					String name = list.get(position).RealName;
					// Shows the last two characters of the name, or the whole name when it is
					// shorter.
					String result = name.substring(Math.max(0, name.length() - 2),
							name.length());
					holder.text_view.setText("" + result);
					GradientDrawable drawable = (GradientDrawable) holder.text_view
							.getBackground();
					// bgColor must be a string Color.parseColor accepts, and the text view's
					// background must be a GradientDrawable for this cast to hold.
					drawable.setColor(Color.parseColor(list.get(position).bgColor));
				} else {
					holder.image_view.setVisibility(View.VISIBLE);
					holder.text_view.setVisibility(View.GONE);
					holder.line.setVisibility(View.GONE);
					holder.image_view.setImageResource(R.drawable.gwyc_add_people);
				}
			} else {
				holder.image_view.setVisibility(View.VISIBLE);
				holder.text_view.setVisibility(View.GONE);
				// The image address is the imageServerUrl preference followed by Pic.
				imageLoader.displayImage(SharedPreferecesUtil.getString(
						getApplicationContext(), "userinfo", "imageServerUrl")
						+ list.get(position).Pic, holder.image_view);
			}
			return convertView;
		}

		public final class ViewHolder {
			ImageView image_view;
			TextView text_view, line;
		}
	}

	class CityListOnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The blank entry opens the phone book with request code 1, which onActivityResult
			// handles.
			if (topList.get(position).RealName.equals("")) {
				PhoneBookUI.startPhoneBook(ApplyForCarActivity.this, 1, true,
						false, 1);
			} else {
				// Removing a named entry leaves the trailing blank entry in place, so the add
				// button stays.
				topList.remove(position);
				topAdapter.notifyDataSetChanged();
			}
		}
	}

}
