/*
 * Screen for creating or editing a daily, weekly, monthly, quarterly or yearly work report and
 * posting it to the server. The intent's RepoClassNo picks the report type, which sets the title
 * and how getDate turns any chosen day into a begin/end period. The approver is saved in the
 * "userinfo" preferences and the notified users are kept in ids; both are set from intent extras
 * or from picker activities through onActivityResult. Repoadd reads those values, compresses every
 * path in the shared Bimp.drr list into a numbered Pic file and posts them. GridAdapter shows the
 * same Bimp.drr list, so every exit path clears it.
 */
package com.pelsano.gzrz;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.pelsano.photo.SelectPhotoActivity;
import com.pelsano.pic.Bimp;
import com.pelsano.utils.DateUtil;
import com.pelsano.utils.ImageUtil;
import com.pelsano.utils.MyLogger;
import com.pelsano.utils.TimeUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建日报
 */
public class WorkNewReportActivity extends TopActivity implements View.OnClickListener {
	private GridAdapter adapter;

	private GridView noScrollgridview;
	EditText content;
	TextView ok_btn;
	ImageView email_add;
	TextView text;
	LinearLayout layout_begin_time;
	LinearLayout layout_end_time;
	LinearLayout lyaout_spr;
	TextView begin_time;
	TextView end_time;
	TextView spr_text;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	private List<Map<String, String>> list = null;
	ArrayList<CityModel> clist = null;
	/**
	 * Notified users' ids joined by full-width commas; stays null until set from the intent or the
	 * contact picker, and ok_btn refuses to submit while null.
	 */
	String ids = null;
	/**
	 * Only seeds the year, month and day shown when a DatePickerDialog opens; picked dates are not
	 * written back here.
	 */
	Calendar mycalendar = Calendar.getInstance(Locale.CHINA);// 获取当前日期
	Date mydate = null;
	DatePickerDialog dpd = null;
	/**
	 * Empty for a new report; in edit mode it holds the report being changed and is sent as the
	 * RepoId parameter.
	 */
	String RepoId = "";

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_new_report);
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	@SuppressLint("SimpleDateFormat")
	public void initData() {
		list = new ArrayList<Map<String, String>>();
		sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		editor = sharedPreferences.edit();
		TextView head_title = (TextView) findViewById(R.id.head_title);
		content = (EditText) findViewById(R.id.content);
		text = (TextView) findViewById(R.id.text);
		ok_btn = (TextView) findViewById(R.id.ok_btn);
		email_add = (ImageView) findViewById(R.id.email_add);
		layout_begin_time = (LinearLayout) findViewById(R.id.layout_begin_time);
		layout_end_time = (LinearLayout) findViewById(R.id.layout_end_time);
		lyaout_spr = (LinearLayout) findViewById(R.id.lyaout_spr);
		begin_time = (TextView) findViewById(R.id.begin_time);
		// Placeholder: getDate below replaces both dates with the period that contains today.
		begin_time.setText(new TimeUtils().getNowTime("yyyy-MM-dd"));
		end_time = (TextView) findViewById(R.id.end_time);
		end_time.setText(new TimeUtils().getNowTime("yyyy-MM-dd"));
		spr_text = (TextView) findViewById(R.id.spr_text);
		// Overwritten later in initData by the intent's AuditUserName, in both the new and edit
		// branches.
		spr_text.setText(sharedPreferences.getString("AuditUser", ""));

		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		// Posts a refresh to the adapter's handler so the grid reflects photos already in
		// Bimp.drr.
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		// Every cell, photo or add tile, opens SelectPhotoActivity; onRestart refreshes the grid
		// when this screen comes back.
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				startActivity(new Intent(getApplicationContext(),
						SelectPhotoActivity.class));
			}
		});
		content.setText(getIntent().getStringExtra("Remarks"));

		// A missing RepoClassNo reads as 0, so the screen defaults to a daily report.
		switch (getIntent().getIntExtra("RepoClassNo", 0)) {
		case 0:
			head_title.setText("新建日报");
			break;

		case 1:
			head_title.setText("新建周报");
			break;

		case 2:
			head_title.setText("新建月报");
			break;

		case 3:
			head_title.setText("新建季报");
			break;

		case 4:
			head_title.setText("新建年报");
			break;

		default:
			break;
		}

		try {
			// Turns today into the default period for this report type, e.g. this week's Monday to
			// Sunday for a weekly report.
			getDate(getIntent().getIntExtra("RepoClassNo", 0),
					new TimeUtils().getNowTime("yyyy-MM-dd"));
		} catch (ParseException e) {

			e.printStackTrace();
		}

		layout_begin_time.setOnClickListener(this);
		layout_end_time.setOnClickListener(this);
		lyaout_spr.setOnClickListener(this);
		email_add.setOnClickListener(this);
		ok_btn.setOnClickListener(this);

		mydate = new Date(); // 获取当前日期Date对象
		mycalendar.setTime(mydate);// //为Calendar对象设置时间为当前日期

		/**
		 * 修改日报，修改周报，修改月报，修改季报，修改年报
		 */
		if (!getIntent().getStringExtra("RepoId").equals("")) {
			begin_time.setText(getIntent().getStringExtra("StartDate"));
			end_time.setText(getIntent().getStringExtra("EndDate"));
			content.setText(getIntent().getStringExtra("JobContent"));
			spr_text.setText(getIntent().getStringExtra("AuditUserName"));
			text.setText(getIntent().getStringExtra("InformUserName"));
			ids = getIntent().getStringExtra("InformUserId");
			RepoId = getIntent().getStringExtra("RepoId");

			// Repoadd reads the approver from these preferences, not from spr_text, so both
			// branches must store it here.
			editor.putString("AuditUser",
					getIntent().getStringExtra("AuditUserName"));
			editor.putString("AuditUserId",
					getIntent().getStringExtra("AuditUserId"));
			editor.commit();
		} else {

			spr_text.setText(getIntent().getStringExtra("AuditUserName"));
			text.setText(getIntent().getStringExtra("InformUserName"));
			ids = getIntent().getStringExtra("InformUserId");

			editor.putString("AuditUser",
					getIntent().getStringExtra("AuditUserName"));
			editor.putString("AuditUserId",
					getIntent().getStringExtra("AuditUserId"));
			editor.commit();
		}
	}

	@Override
	protected void onRestart() {
		adapter.update();
		super.onRestart();
	}

	/**
	 * 根据日报，周报，月报，季报，年报，获取当前时间
	 * 
	 * @param number
	 * @throws ParseException
	 */
	@SuppressLint("SimpleDateFormat")
	public void getDate(int number, String str) throws ParseException {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = sdf.parse(str);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		switch (number) {
		case 0: // 日报
			begin_time.setText(sdf.format(cal.getTime()));
			end_time.setText(sdf.format(cal.getTime()));
			break;
		case 1: // 周报
			// Field 7 is DAY_OF_WEEK and field 5 is DAY_OF_MONTH. A Sunday (1) is moved back one
			// day so it counts as the end of the Monday-based week, not the start of the next.
			int dayWeek = cal.get(7);// 获得今天是一周的第几天，星期日是第一天，星期一是第二天......
			if (1 == dayWeek) {
				cal.add(5, -1);
			}
			cal.setFirstDayOfWeek(2);// 设置星期一为一周开始的第一天
			int day = cal.get(7);
			// Example: a Wednesday gives day 4, so it adds 2 - 4 = -2 and lands on Monday; adding
			// 6 then gives Sunday.
			cal.add(5, cal.getFirstDayOfWeek() - day);// 获得本周一时间
			String imptimeBegin = sdf.format(cal.getTime());
			cal.add(5, 6);// 获得本周日时间
			String imptimeEnd = sdf.format(cal.getTime());

			begin_time.setText(imptimeBegin);
			end_time.setText(imptimeEnd);
			break;
		case 2: // 月报
			// Sets day 1 for the start, then moves one month ahead (field 2 is MONTH) and sets day
			// 0, which rolls back to the last day of the original month, e.g. day 30 for a 30-day
			// month.
			cal.set(5, 1);
			begin_time.setText(sdf.format(cal.getTime()));
			// 本月最后一天
			cal.add(2, 1);
			cal.set(5, 0);
			end_time.setText(sdf.format(cal.getTime()));
			break;

		case 3: // 季报
			begin_time.setText(sdf.format(DateUtil.getFirstDayOfQuarter(date)));
			end_time.setText(sdf.format(DateUtil.getLastDayOfQuarter(date)));
			break;
		case 4: // 年报
			// Uses the current year's bounds, not the year of the parsed date.
			begin_time.setText(sdf.format(DateUtil.getCurrYearFirst()));
			end_time.setText(sdf.format(DateUtil.getCurrYearLast()));
			break;

		default:
			break;
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on resultCode, not requestCode: 2 comes from the approver picker and 3 from the
		// contact picker.
		switch (resultCode) {
		case 2:
			spr_text.setText(data.getStringExtra("AuditUser"));

			editor.putString("AuditUser", data.getStringExtra("AuditUser"));
			editor.putString("AuditUserId", data.getStringExtra("AuditUserId"));
			editor.commit();

			break;

		case 3:
			clist = (ArrayList<CityModel>) data.getSerializableExtra("clist");

			StringBuilder sb = new StringBuilder();
			StringBuilder sid = new StringBuilder();
			// Joins names and ids with a full-width comma, then drops the trailing one; e.g. users
			// A and B become "A，B".
			for (int i = 0; i < clist.size(); i++) {
				sb.append(clist.get(i).getRealName() + "，");

				sid.append(clist.get(i).getUserId() + "，");
			}

			text.setText(""
					+ sb.toString()
							.substring(0, sb.toString().length() - 1));

			ids = sid.toString().substring(0, sid.toString().length() - 1);
			break;

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_begin_time: // 开始时间
			// Begin and end open the same dialog and listener, so picking either date recomputes
			// the whole period.
			dpd = new DatePickerDialog(this, Datelistener,
					mycalendar.get(Calendar.YEAR),
					mycalendar.get(Calendar.MONTH),
					mycalendar.get(Calendar.DAY_OF_MONTH));
			dpd.show();// 显示DatePickerDialog组件
			break;

		case R.id.layout_end_time: // 结束时间
			dpd = new DatePickerDialog(this, Datelistener,
					mycalendar.get(Calendar.YEAR),
					mycalendar.get(Calendar.MONTH),
					mycalendar.get(Calendar.DAY_OF_MONTH));
			dpd.show();// 显示DatePickerDialog组件
			break;

		case R.id.lyaout_spr: // 审批人
			startActivityForResult(new Intent(this, AddressBookActivity.class)
					.putExtra("flag", "newReport"), 2);
			break;

		case R.id.email_add: // 邮件
			startActivityForResult(
					new Intent(this, AddContactsActivity.class).putExtra(
							"clist", clist).putExtra("number", 3), 3);
			break;

		case R.id.ok_btn: // 确定

			// Checks run in order (content, then approver, then notified users), and only the
			// first failure is shown.
			if (content.getText().toString().equals("")) {
				showToast("请输入总结内容");
			} else if (spr_text.getText().toString().equals("")) {
				showToast("请选择审批人");
			} else {
				if (ids == null) {
					showToast("请选择知会人");
				} else {
					Repoadd();
				}
			}

			break;

		}

	}

	private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int myyear, int monthOfYear,
				int dayOfMonth) {

			// Month is 0-based in the callback, hence the + 1. Month and day are not zero-padded,
			// which the yyyy-MM-dd parser in getDate still reads.
			String str = (new StringBuilder().append(myyear).append("-")
					.append(monthOfYear + 1).append("-").append(dayOfMonth))
					.toString();

			try {
				getDate(getIntent().getIntExtra("RepoClassNo", 0), str);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 新建日报
	 */
	public void Repoadd() {
		RequestParams params = new RequestParams();
		params.put("RepoId", RepoId);
		params.put("InformUserId", ids);
		params.put("InformUserName", text.getText().toString());
		params.put("AuditUserName",
				sharedPreferences.getString("AuditUser", ""));
		params.put("AuditUserId", sharedPreferences.getString("AuditUserId", ""));
		params.put("StartDate", begin_time.getText().toString());
		params.put("EndDate", end_time.getText().toString());
		params.put("RepoClassNo", getIntent().getIntExtra("RepoClassNo", 0)
				+ "");
		params.put("JobContent", content.getText().toString());
		try {
			// Photos are numbered from 1 as Pic1, Pic2 and so on; the index in the file name keeps
			// files written in the same second apart.
			for (int i = 1; i <= Bimp.drr.size(); i++) {

				String avatorpath = Environment.getExternalStorageDirectory()
						+ "/test/photo/";
				String url = avatorpath + getTimeName(System.currentTimeMillis())
						+ "_" + i + ".jpg";
				// Writes a compressed copy of the selected image to url; if the file cannot be
				// made, nothing is posted.
				ImageUtil.getimage(Bimp.drr.get(i - 1), url, avatorpath);
				params.put("Pic" + i, new File(url));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			showToast("图片处理失败");
			return;
		}

		// Address comes from the saved networkAddr, with the method name, user id, key and typeVer
		// added as query parameters.
		String surl = SharedPreferecesUtil.getString(
				getApplicationContext(), "userinfo", "networkAddr")
				+ "method=Repoadd&userid="
				+ SharedPreferecesUtil.getString(this, "userinfo", "UserId")
				+ "&key="
				+ SharedPreferecesUtil.getString(this, "userinfo", "Key")
				+ "&typeVer=1";

		
		HttpUtil.post(surl, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart(String url) {
				showProgressDialog("提交中...");
			}

			@Override
			public void onSuccess(JSONObject response) {
				MyLogger.showloge("===" + response);
				try {
					if ("0".equals(response.getString("Status"))) {
						showToast(response.getString("Message"));
						startActivity(new Intent(getApplicationContext(),
								LoginActivity.class));
						SysApplication.getInstance().exit();
					} else {
						showToast("提交成功");

						// In edit mode, result code 1 goes back to the calling screen.
						if (!getIntent().getStringExtra("RepoId").equals("")) {
							setResult(1, new Intent(getApplicationContext(),
									WorkMySubmitActivity.class));
						}

						// Clears the shared photo list so the next report starts with no photos.
						Bimp.drr.clear();
						finish();
					}
				} catch (JSONException e) {

				}

			}

			@Override
			public void onFinish(String url) {
				removeProgressDialog();
			}

			@Override
			public void onFailure(Throwable error) {
				removeProgressDialog();
			}

		});

	}

	public String getString(String s) {
		String path = null;
		if (s == null)
			return "";
		for (int i = s.length() - 1; i > 0; i++) {
			s.charAt(i);
		}
		return path;
	}

	/**
	 * Back button in the layout; clears the shared photo list so it is not carried into the next
	 * report.
	 */
	public void doBack(View v) {
		Bimp.drr.clear();
		finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Handles back on key down and consumes it, so the default back handling does not also
		// run.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				Bimp.drr.clear();
				return true;

			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 按时间生成图片名
	 */
	@SuppressLint("SimpleDateFormat")
	public String getTimeName(long time) {
		// Second resolution; Repoadd adds an index so names stay distinct.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date(time);
		String picname = formatter.format(date);
		return picname;
	}

	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater; // 视图容器
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		private int selectedPosition = -1;// 选中的位置

		/**
		 * Message 1 refreshes the activity's adapter field; loading is the only sender shown.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		@Override
		public int getCount() {
			// One extra cell for the add-photo tile after the photos.
			return (Bimp.drr.size() + 1);
		}

		@Override
		public Object getItem(int arg0) {

			return null;
		}

		@Override
		public long getItemId(int arg0) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the holder stored in a recycled view so findViewById runs only when a cell is
			// first inflated.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,
						parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The last position is the add tile; at position 3 three photos are already shown, so
			// the tile is hidden.
			if (position == Bimp.drr.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				if (position == 3) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				try {
					// Loads a resized bitmap for the photo path; on IOException the cell keeps
					// whatever image the recycled view had.
					Bitmap pb = Bimp.revitionImageSize(Bimp.drr.get(position)
							.toString());
					holder.image.setImageBitmap(pb);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		public void loading() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	}

}
