/*
 * Form for publishing a task. The start and end times are prefilled from the current and next
 * time, with the day count between them; the task type list comes from taskclass, and a default
 * executor comes from TaskLoading and can be replaced through AddContactsActivity. Pictures live
 * in the static list Bimp.drr, which SelectPhotoActivity fills and the grid reads. On confirm the
 * content, time order and executor are checked, then taskadd writes each picture to a file and
 * posts them with the form fields. In each of the three requests a Status of "0" opens
 * LoginActivity and exits the app.
 */
package com.pelsano.task;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.pelsano.activity.LoginActivity;
import com.pelsano.activity.R;
import com.pelsano.activity.SysApplication;
import com.pelsano.activity.TopActivity;
import com.pelsano.entity.CityModel;
import com.pelsano.photo.SelectPhotoActivity;
import com.pelsano.pic.Bimp;
import com.pelsano.utils.DateTimePickDialogUtil;
import com.pelsano.utils.ImageUtil;
import com.pelsano.utils.MyLogger;
import com.pelsano.utils.TimeUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskReleaseActivity extends TopActivity implements View.OnClickListener
{

	TextView ok_btn, task_type;
	ArrayList<CityModel> clist = null;
	EditText content;
	TextView begin_time, end_time, time;
	SharedPreferences sharedPreferences;
	LinearLayout layout_begin_time, layout_end_time, layout_check, layout_type;
	SharedPreferences.Editor editor;
	private GridAdapter adapter;
	private GridView noScrollgridview;
	TextView text;
	/**
	 * Comma-joined ids of the chosen executors; it stays null until TaskLoading or the contact
	 * picker sets it, and submitting is refused while it is null.
	 */
	String sids = null;
	/**
	 * Id and name of the selected task class, sent as TaskClassId and TaskClassName.
	 */
	String id = "";
	String ti = "";
	/**
	 * Parallel arrays from taskclass: ids[i] belongs to titles[i].
	 */
	String[] ids = null;
	String[] titles = null;
	/**
	 * Index that the type dialog shows as checked, so it reopens on the last choice.
	 */
	int item = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_release);
		initData();
	}

	public void initData()
	{
		sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		((TextView) findViewById(R.id.head_title)).setText("发布任务");
		text = (TextView) findViewById(R.id.text);
		ok_btn = (TextView) findViewById(R.id.ok_btn);
		begin_time = (TextView) this.findViewById(R.id.begin_time);
		begin_time.setText(new TimeUtils().getNowTime("yyyy-MM-dd HH:mm"));
		end_time = (TextView) this.findViewById(R.id.end_time);
		end_time.setText(new TimeUtils().getNextTime("yyyy-MM-dd HH:mm"));
		time = (TextView) this.findViewById(R.id.time);
		// Shows the day difference between the next time and now, followed by the day unit.
		time.setText(new TimeUtils().getTwoDay(new TimeUtils().getNextTime("yyyy-MM-dd HH:mm"),
				new TimeUtils().getNowTime("yyyy-MM-dd HH:mm")) + "天");
		task_type = (TextView) findViewById(R.id.task_type);
		content = (EditText) findViewById(R.id.content);

		layout_begin_time = (LinearLayout) findViewById(R.id.layout_begin_time);
		layout_end_time = (LinearLayout) findViewById(R.id.layout_end_time);

		layout_check = (LinearLayout) findViewById(R.id.layout_check);
		layout_type = (LinearLayout) findViewById(R.id.layout_type);

		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		// update only posts a message, so the grid refreshes later through the adapter's handler
		// and not right away.
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{

				// Every cell, a picture or the add cell, opens the photo picker.
				startActivity(new Intent(getApplicationContext(), SelectPhotoActivity.class));
			}
		});

		layout_begin_time.setOnClickListener(this);
		layout_end_time.setOnClickListener(this);
		layout_check.setOnClickListener(this);
		ok_btn.setOnClickListener(this);
		layout_type.setOnClickListener(this);
		TaskLoading();
		taskclass();

	}

	@Override
	protected void onRestart()
	{
		// Returning from the photo picker may have changed Bimp.drr, so the grid is told to
		// redraw.
		adapter.update();
		super.onRestart();
	}

	public void TaskLoading()
	{
		final RequestParams params = new RequestParams();
		params.put("method", "TaskLoading");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		HttpUtil.get(
				SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart(String url)
					{
						MyLogger.showloge("===" + url);
					}

					@Override
					public void onSuccess(JSONObject response)
					{
						try
						{
							if ("0".equals(response.getString("Status")))
							{
								showToast(response.getString("Message"));
								startActivity(new Intent(getApplicationContext(), LoginActivity.class));
								SysApplication.getInstance().exit();
							} else
							{

								JSONArray rootJson = response.getJSONArray("Data");
								// The first entry of Data supplies the default executor's display
								// name and id.
								text.setText(rootJson.getJSONObject(0).get("PerfUserName").toString());
								sids = rootJson.getJSONObject(0).get("PerfUserId").toString();

							}
						} catch (JSONException e)
						{
						}
					}

					@Override
					public void onFinish(String url)
					{
					}

					@Override
					public void onFailure(Throwable error)
					{

					}

				});
	}

	public String getString(String str)
	{
		String s = null;
		if (str == null)
		{
			s = "";
		} else
		{
			for (int i = str.length() - 1; i > 0; i--)
			{
				str.charAt(i);
			}
		}
		return s;

	}

	public void doBack(View view)
	{
		// Bimp.drr is static, so it is cleared here or the next publish screen would start with
		// these pictures.
		Bimp.drr.clear();
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Dispatches on resultCode; the contact picker's result code 1 carries the chosen list
		// under clist.
		switch (resultCode)
		{
		case 1:
			clist = (ArrayList<CityModel>) data.getSerializableExtra("clist");
			StringBuilder sb = new StringBuilder();
			StringBuilder sid = new StringBuilder();
			// Builds "name," and "id," per contact, then drops the final comma; for contacts A
			// with id 5 and B with id 7 the text becomes "A,B" and sids becomes "5,7".
			for (int i = 0; i < clist.size(); i++)
			{
				sb.append(clist.get(i).getRealName() + ",");
				sid.append(clist.get(i).getUserId() + ",");
			}
			text.setText("" + sb.toString().substring(0, sb.toString().length() - 1));
			sids = sid.toString().substring(0, sid.toString().length() - 1);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 返回操作，清除数据
	 */
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Back is handled on key down and returns true, so the default back handling does not run
		// as well; the shared picture list is cleared just like in doBack.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			finish();
			Bimp.drr.clear();
			return true;
		} else
		{
			return super.dispatchKeyEvent(event);
		}
	}

	public String getTimeName(long time)
	{
		// Formats the time as fourteen digits from year to second, used to name the saved picture
		// files.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date(time);
		return formatter.format(date);
	}

	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter
	{
		private int selectedPosition = -1;
		private LayoutInflater inflater;

		private boolean shape;

		public GridAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		public boolean isShape()
		{
			return shape;
		}

		public void setShape(boolean shape)
		{
			this.shape = shape;
		}

		public void update()
		{
			loading();
		}

		public int getCount()
		{
			// The extra cell is the add button; with two pictures there are three cells and
			// position 2 is the add cell.
			return (Bimp.drr.size() + 1);
		}

		public Object getItem(int arg0)
		{
			return null;
		}

		public long getItemId(int arg0)
		{
			return 0;
		}

		public void setSelectedPosition(int position)
		{
			selectedPosition = position;
		}

		public int getSelectedPosition()
		{
			return selectedPosition;
		}

		public class ViewHolder
		{
			public ImageView image;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			final ViewHolder holder;
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.image.setVisibility(View.VISIBLE);
			// The last position is always the add cell, because positions below Bimp.drr.size()
			// are pictures.
			if (position == Bimp.drr.size())
			{
				holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.icon_addpic_unfocused));
				// With three pictures the add cell sits at position 3 and is hidden, so no more
				// can be added from this grid.
				if (position == 3)
				{
					holder.image.setVisibility(View.GONE);
				}
			} else
			{
				try
				{
					// Loads a scaled bitmap from the stored path; on IOException the cell keeps
					// whatever bitmap the recycled view already held.
					Bitmap bm = Bimp.revitionImageSize(Bimp.drr.get(position).toString());
					holder.image.setImageBitmap(bm);
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}

			return convertView;
		}

		/**
		 * The handler is created with the adapter in initData on the main thread, so
		 * notifyDataSetChanged runs on the UI thread.
		 */
		Handler handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case 1:
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		public void loading()
		{
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	}

	/**
	 * 服务网络--任务分类
	 */
	public void taskclass()
	{
		final RequestParams params = new RequestParams();
		params.put("method", "taskclass");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		HttpUtil.get(
				SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart(String url)
					{
						MyLogger.showloge("===" + url);
					}

					@Override
					public void onSuccess(JSONObject response)
					{
						try
						{
							if ("0".equals(response.getString("Status")))
							{
								showToast(response.getString("Message"));
								startActivity(new Intent(getApplicationContext(), LoginActivity.class));
								SysApplication.getInstance().exit();
							}
							JSONArray rootJson = response.getJSONArray("Data");
							// Both arrays are sized to Data so each index pairs a class id with
							// its name.
							ids = new String[rootJson.length()];
							titles = new String[rootJson.length()];
							for (int i = 0; i < rootJson.length(); i++)
							{
								ids[i] = rootJson.getJSONObject(i).getString("TaskClassId");
								titles[i] = rootJson.getJSONObject(i).getString("TaskClassName");
							}
							// Preselects the first type so a submit without opening the dialog
							// still sends a class.
							if (titles.length >= 1)
							{
								ti = titles[0];
								id = ids[0];
								task_type.setText("" + titles[0]);
							}

						} catch (JSONException e)
						{
						}
					}

					@Override
					public void onFailure(Throwable error)
					{

						showToast("您的网络不给力呀");
					}

					@Override
					public void onFinish(String url)
					{

					}

				});
	}

	public void taskadd()
	{
		final RequestParams params = new RequestParams();
		params.put("StartDate", begin_time.getText().toString());
		params.put("EndDate", end_time.getText().toString());
		params.put("UsersName", text.getText().toString());
		params.put("UsersId", sids);
		params.put("Remarks", content.getText().toString());
		params.put("TaskClassId", id);
		params.put("TaskClassName", ti);

		try
		{
			int i = 1;
			// i runs from 1 to the picture count; picture i-1 is saved to its own file and sent as
			// Pic i, so two pictures become Pic1 and Pic2.
			while (i <= Bimp.drr.size())
			{
				String avatorpath = Environment.getExternalStorageDirectory() + "/test/photo/";
				// index keeps pictures compressed within the same second apart
				String url = avatorpath + getTimeName(System.currentTimeMillis()) + "_" + i + ".jpg";
				ImageUtil.getimage(Bimp.drr.get(i - 1), url, avatorpath);
				params.put("Pic" + i, new File(url));
				i++;
			}

		} catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
		}
		// The user id, key and typeVer go in the URL query while the form fields and files go in
		// the body; the stored address is used as a prefix with no separator added.
		String surl = SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr") + "method=taskadd"
				+ "&userid=" + SharedPreferecesUtil.getString(this, "userinfo", "UserId") + "&key="
				+ SharedPreferecesUtil.getString(this, "userinfo", "Key") + "&typeVer=1";
		HttpUtil.post(surl, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart(String url)
			{
				// The dialog shown here is removed in onFinish or onFailure.
				TaskReleaseActivity.this.showProgressDialog("提交中...");
			}

			@Override
			public void onSuccess(JSONObject response)
			{
				MyLogger.showloge("===" + response);
				try
				{
					if ("0".equals(response.getString("Status")))
					{
						showToast(response.getString("Message"));
						startActivity(new Intent(getApplicationContext(), LoginActivity.class));
						SysApplication.getInstance().exit();
					} else
					{
						showToast(response.getString("Message"));
						// On success the pictures are cleared, result 1 is set for the caller, and
						// the screen closes.
						Bimp.drr.clear();
						setResult(1);
						finish();
					}
				} catch (JSONException e)
				{
				}
			}

			@Override
			public void onFinish(String url)
			{
				removeProgressDialog();
			}

			@Override
			public void onFailure(Throwable error)
			{
				removeProgressDialog();
			}

		});
	}

	public void onClick(View v)
	{

		switch (v.getId())
		{
		case R.id.ok_btn:
			// Checks in order: non-empty content, start not after end (compare_date returning 1),
			// an executor chosen; only then is the task sent.
			if (content.getText().toString().equals(""))
			{
				showToast("请输入任务内容");

			} else if (TimeUtils.compare_date(begin_time.getText().toString(), end_time.getText()
					.toString()) == 1)
			{
				showToast("开始时间不能大于截止时间");
			} else if (sids == null)
			{
				showToast("请选择执行人");
			} else
			{
				taskadd();
			}
			break;

		case R.id.layout_begin_time:
			// The picker starts from the field's current text and also gets the day-count view and
			// the other end time.
			DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(this, begin_time
					.getText().toString());
			dateTimePicKDialog.dateTimePicKDialog1(begin_time, time, end_time);
			break;
		case R.id.layout_end_time:
			DateTimePickDialogUtil dateTimePicKDialog1 = new DateTimePickDialogUtil(this, end_time
					.getText().toString());
			dateTimePicKDialog1.dateTimePicKDialog(end_time, time, begin_time);
			break;
		case R.id.layout_type:
			// The dialog opens only after taskclass has filled the arrays.
			if (ids != null)
			{
				new AlertDialog.Builder(this).setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info)
						.setSingleChoiceItems(titles, item, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which)
							{
								item = which;
								ti = titles[which];
								id = ids[which];
								task_type.setText("" + titles[which]);
								dialog.dismiss();

							}

						}).show();
			}
			break;
		case R.id.layout_check:
			// Passes the current selection and the number 6 to the picker; its answer arrives in
			// onActivityResult with result code 1.
			startActivityForResult(
					new Intent(this, AddContactsActivity.class).putExtra("clist", clist).putExtra("number", 6), 1);
			break;
		}
	}
}
