/*
 * Builds the screen for writing a new forum post, with a title, a body, a category and up to three
 * attached pictures. On start it shows the current time and requests the category list. The
 * parallel ids/titles arrays filled from that reply feed the category dialog and the send check,
 * so sending is refused until the reply has arrived. The grid shows the shared picture list
 * Bimp.drr plus an add tile, and any cell opens SelectPhotoActivity. bbsadd saves each picture to
 * external storage and posts everything as multipart form data. Leaving by doBack or by any key
 * clears Bimp.drr so the next post starts with no pictures.
 */
package com.pelsano.bbs;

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
import com.pelsano.activity.LoginActivity;
import com.pelsano.activity.R;
import com.pelsano.activity.SysApplication;
import com.pelsano.activity.TopActivity;
import com.pelsano.photo.SelectPhotoActivity;
import com.pelsano.pic.Bimp;
import com.pelsano.utils.ImageUtil;
import com.pelsano.utils.MyLogger;
import com.pelsano.utils.TimeUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布新帖
 *
 */
public class NewPostActivity extends TopActivity implements View.OnClickListener {
	TextView time, send_btn, type;
	EditText title, content;
	LinearLayout lyaout1;
	/**
	 * Parallel arrays: ids[i] is the category id for the name titles[i]. They stay null until
	 * bbsclass succeeds.
	 */
	String[] ids = null;
	String[] titles = null;
	/**
	 * Category id of the current choice, sent as ClassId by bbsadd.
	 */
	String id = "";
	String ti = "";
	/**
	 * Index checked in the category dialog, kept so the dialog reopens with the last choice
	 * marked.
	 */
	int item = 0;

	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;

	private GridAdapter adapter;
	private GridView noScrollgridview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_new_post);
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	public void initData() {
		sharedPreferences = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();

		((TextView) findViewById(R.id.head_title)).setText("发布新帖");
		title = (EditText) findViewById(R.id.title);
		content = (EditText) findViewById(R.id.content);
		lyaout1 = (LinearLayout) findViewById(R.id.layout1);
		send_btn = (TextView) findViewById(R.id.send_btn);
		type = (TextView) findViewById(R.id.type);
		time = (TextView) findViewById(R.id.time);
		time.setText("" + TimeUtils.getNowTime("yyyy-MM-dd HH:mm"));

		lyaout1.setOnClickListener(this);
		send_btn.setOnClickListener(this);
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		// The refresh is posted to a Handler, so it runs after setAdapter below has attached the
		// adapter.
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		// Every cell opens the picker, including cells that already show a picture.
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				startActivity(new Intent(getApplicationContext(),
						com.pelsano.photo.SelectPhotoActivity.class));
			}
		});
		bbsclass();
	}

	// null 返回空串，其余情况返回 null
	public String getString(String str) {
		String path = null;
		if (str == null) {
			path = "";
		} else {
			for (int i = str.length() - 1; i > 0; i--) {
				str.charAt(i);
			}
		}
		return path;
	}

	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater; // 视图容器
		private int selectedPosition = -1;// 选中的位置
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		public int getCount() {
			// One cell per picture plus a trailing add tile. Two pictures give a count of 3, with
			// the add tile at position 2.
			return (Bimp.drr.size() + 1);
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		/**
		 * GridView Item设置
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_published_grida,
						parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.image.setVisibility(View.VISIBLE);
			// The last position is the add tile. With three pictures the tile sits at position 3
			// and is hidden, so the grid stops offering to add more.
			if (position == Bimp.drr.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				if (position == 3) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				try {
					Bitmap bm = Bimp
							.revitionImageSize(Bimp.drr.get(position).toString());
					holder.image.setImageBitmap(bm);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * Created on the thread that builds the adapter, which is the UI thread here, so
		 * notifyDataSetChanged runs there. It acts on the outer activity's adapter field, not on
		 * this instance.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		public void loading() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	}

	@Override
	protected void onRestart() {
		// Refreshes the grid when the screen comes back to the front, for example after the picker
		// it started, so the count reflects the current Bimp.drr.
		adapter.update();
		super.onRestart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key press, not only Back, closes the screen and drops the chosen pictures.
		finish();
		Bimp.drr.clear();
		return super.onKeyDown(keyCode, event);
	}

	public void bbsclass() {
		RequestParams params = new RequestParams();
		params.put("method", "bbsclass");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(),
				"userinfo", "networkAddr"),
				params, new JsonHttpResponseHandler() {
					// 在开始连接网络连接时调用此方法
					public void onStart(String url) {
						MyLogger.showloge("===" + url);
					}

					// 当连接成功时调用此方法(JSON格式的内容通过这个方法返回)
					public void onSuccess(JSONObject response) {
						try {
							// Status "0" shows the server message, opens the login screen and
							// exits the whole application through SysApplication.
							if ("0".equals((String) response.getString("Status"))) {
								showToast((String) response.getString("Message"));
								startActivity(new Intent(
										getApplicationContext(),
										LoginActivity.class));
								SysApplication.getInstance().exit();
							}
							JSONArray rootJson = response.getJSONArray("Data");
							// Element 0 of Data is skipped, so 4 entries give arrays of length 3
							// with ids[0] taken from Data[1]. An empty Data gives length 0 through
							// Math.max, and the loop does not run.
							ids = new String[Math.max(0, rootJson.length() - 1)];
							titles = new String[Math.max(0, rootJson.length() - 1)];
							for (int i = 0; i < rootJson.length() - 1; i++) {
								ids[i] = rootJson.getJSONObject(i + 1)
										.getString("BBSClassId");
								titles[i] = rootJson.getJSONObject(i + 1)
										.getString("BBSClassName");
							}
							// Preselects the first category so that a post can be sent without
							// opening the dialog.
							if (titles.length >= 1) {
								ti = titles[0];
								id = ids[0];
								type.setText("" + titles[0]);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showToast("数据解析失败");
						}
					}

					// 当连接没有成功时调用此方法
					public void onFailure(Throwable error) {
						showToast("您的网络不给力呀");
					}

					// 在整个方法结束时调用此方法
					public void onFinish(String url) {
					}
				});
	}

	public void doBack(View v) {
		Bimp.drr.clear();
		finish();
	};

	/**
	 * Formats the millisecond time in local time as 14 digits, year down to second, to use as a
	 * file-name prefix.
	 */
	public String getTimeName(long time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date(time);
		return formatter.format(date);
	}

	public void bbsadd() {
		RequestParams params = new RequestParams();
		params.put("ClassId", id);
		params.put("Title", title.getText().toString());
		params.put("Content", content.getText().toString());
		try {
			// i starts at 1 so that the files and form fields are numbered from 1. Two pictures
			// give <timestamp>_1.jpg and <timestamp>_2.jpg under /test/photo/, uploaded as Pic1
			// and Pic2.
			for (int i = 1; i <= Bimp.drr.size(); i++) {
				String avatorpath = Environment.getExternalStorageDirectory()
						+ "/test/photo/";
				String s = avatorpath + getTimeName(System.currentTimeMillis())
						+ "_" + i + ".jpg";
				ImageUtil.getimage(Bimp.drr.get(i - 1), s, avatorpath);
				params.put("Pic" + i, new File(s));
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			showToast("图片保存失败");
			// If one picture cannot be written, nothing is sent.
			return;
		}
		// The stored networkAddr is followed directly by "method=", so it must already end where a
		// query parameter can begin. The user id and key come from the "userinfo" preferences.
		String url = (SharedPreferecesUtil
				.getString(getApplicationContext(),
						"userinfo",
						"networkAddr"))
				+ "method="
				+ "bbsadd"
				+ "&userid="
				+ (SharedPreferecesUtil.getString(this,
						"userinfo", "UserId"))
				+ "&key="
				+ (SharedPreferecesUtil.getString(this,
						"userinfo", "Key"))
				+ "&typeVer=1";
		HttpUtil.post(url, params, new JsonHttpResponseHandler() {
			// 在开始连接网络连接时调用此方法
			public void onStart(String url) {
				// 显示正在连接框
				showProgressDialog("发布中...");
			}

			// 当连接成功时调用此方法(JSON格式的内容通过这个方法返回)
			public void onSuccess(JSONObject response) {
				MyLogger.showloge("===" + response);
				try {
					// Status "0" sends the user to log in and exits the app. Any other status
					// shows the message and closes this screen.
					if ("0".equals((String) response.getString("Status"))) {
						showToast((String) response.getString("Message"));
						startActivity(new Intent(getApplicationContext(),
								LoginActivity.class));
						SysApplication.getInstance().exit();
					} else {
						showToast((String) response.getString("Message"));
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
				// Hides the progress dialog without telling the user that the post failed.
				removeProgressDialog();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout1:
			// ids is still null until the category request succeeds, so a tap before then does
			// nothing.
			if (ids != null) {
				new AlertDialog.Builder(this)
						.setTitle("请选择")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setSingleChoiceItems(titles, item,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										// The choice is stored in all four places: the index for
										// the next dialog, the name, the id that bbsadd sends, and
										// the label.
										item = which;
										ti = titles[which];
										id = ids[which];
										type.setText("" + titles[which]);
										dialog.dismiss();
									}
								}).show();
			}
			break;
		case R.id.send_btn:
			// Checks run in order: title, then whether the categories have loaded, then content.
			// Only the first failure is shown.
			if (title.getText().toString().equals("")) {
				showToast("请输入标题");
			} else if (ids == null) {
				showToast("请选择类型");
			} else if (content.getText().toString().equals("")) {
				showToast("请输入内容");
			} else {
				bbsadd();
			}
			break;
		}
	}
}
