/*
 * Lets the user file a progress report for one task: a remark, a percentage picked from ten steps,
 * and photos, all posted as a multipart request to the server's taskprogadd method. Selected photo
 * paths live in the static Bimp.drr list rather than in this activity. The grid adapter draws one
 * tile per path plus an add tile that opens SelectPhotoActivity, and onResume refreshes the grid
 * when the user returns. The list is cleared on back and after an accepted report, so the next
 * report starts with no photos.
 */
package com.pelsano.activity.task;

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
import com.pelsano.activity.R;
import com.pelsano.activity.activity.TopActivity;
import com.pelsano.activity.photo.SelectPhotoActivity;
import com.pelsano.activity.pic.Bimp;
import com.pelsano.activity.utils.ImageUtil;
import com.pelsano.activity.utils.MyLogger;
import com.pelsano.activity.utils.TimeUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskReportActivity extends TopActivity implements View.OnClickListener {

	TextView ok_btn,begin_time,spr_text;
	EditText content;
	LinearLayout layout1;
	/**
	 * ti holds the chosen percentage as text and is sent as TaskPert; it starts at "10" to match
	 * the label that initData sets.
	 */
	String ti="10",TaskId;
	private GridView noScrollgridview;
	private GridAdapter adapter;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;	
	/**
	 * Progress choices in steps of ten; a dialog index maps straight to a value, so index 4 gives
	 * "50".
	 */
	String[] titles = new String[] {"10","20","30","40","50","60","70","80","90","100"};  
	TextView text;
	/**
	 * Index of the last chosen entry, used to pre-check that entry when the dialog opens again.
	 */
	int item = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_report);
		initData();
	}
	public void initData(){
		// TaskId comes from the launching intent and is sent unchanged with the report.
		TaskId=getIntent().getStringExtra("TaskId");

		sharedPreferences = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		TextView head_title=(TextView) findViewById(R.id.head_title);
		head_title.setText("上报任务");
		ok_btn=(TextView)findViewById(R.id.ok_btn);
		text=(TextView)findViewById(R.id.text);
		// The reporter's name is read from the same "userinfo" preferences that hold the login
		// data used in the request URL.
		text.setText(sharedPreferences.getString("RealName", ""));
		begin_time=(TextView)findViewById(R.id.begin_time);
		begin_time.setText(TimeUtils.getNowTime("yyyy-MM-dd HH:mm"));
		content=(EditText)findViewById(R.id.content);
		layout1=(LinearLayout)findViewById(R.id.layout1);
		spr_text=(TextView) findViewById(R.id.spr_text);
		spr_text.setText("10%");

		noScrollgridview=(GridView)findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter=new GridAdapter(this);
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				startActivity(new Intent(getApplicationContext(),
						SelectPhotoActivity.class));
			}
		});
		ok_btn.setOnClickListener(this);
		layout1.setOnClickListener(this);
		// flag 1 opens the screen as a completion report: progress is fixed at 100, the remark is
		// prefilled, and the picker row is disabled so the value cannot be lowered.
		int flag=getIntent().getIntExtra("flag",0);
		if(flag==1){
			spr_text.setText("100%");
			ti="100";
			content.setText("完成");
			layout1.setEnabled(false);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Photos are picked in another activity, so the grid is refreshed whenever this screen
		// comes back to the front.
		if (adapter != null) {
			adapter.update();
		}
	}
	
	public String getString(String s){
		if(s==null){
			return "";
		}
		for (int i=s.length()-1;i > 0;i--){
			char c = s.charAt(i);
		}
		return null;

	}
	/**
	 * 返回事件
	 * 
	 * @param view
	 */
	@Override
	public void doBack(View view) {
		// Bimp.drr is static, so clearing it here keeps these photos from showing up in the next
		// report.
		Bimp.drr.clear();
		finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of Back is handled and consumed; every other event goes to the default
		// dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				finish();
				Bimp.drr.clear();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	// 添加一条任务日志
	public void taskprogadd() {

		// Builds the multipart body: text fields first, then one Pic{i} file part per selected
		// photo, numbered from 1.
		RequestParams params = new RequestParams();
		params.put("Remark", content.getText().toString());
		params.put("TaskId", TaskId);
		params.put("TaskPert", ti);
		
		try {
			for (int i = 1; i <= Bimp.drr.size(); i++) {
				String PATH = Environment.getExternalStorageDirectory()
						+ "/test/photo/";
				// Names use second-resolution time plus the photo index, e.g. the second photo
				// ends in "_2.jpg", so photos handled in the same second still get distinct names.
				String name = getTimeName(System.currentTimeMillis()) + "_" + i + ".jpg";
				String filename = PATH + name;
				// The selected path, the target file name and its directory go to
				// ImageUtil.getimage, and the file at filename is attached; a
				// FileNotFoundException abandons the whole report before anything is sent.
				ImageUtil.getimage(Bimp.drr.get(i - 1), filename, PATH);
				params.put("Pic"+i, new File(filename));
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			showToast("图片保存失败");
			return;
		}

		// The stored networkAddr is joined directly to the query string, so it must already end
		// where parameters can follow.
		HttpUtil.post(SharedPreferecesUtil.getString(getApplicationContext(),
				 "userinfo",	"networkAddr")
				+ "method=taskprogadd&userid="
				+ SharedPreferecesUtil.getString(this, "userinfo", "UserId")
				+ "&key="
				+ SharedPreferecesUtil.getString(this, "userinfo", "Key")
				+ "&typeVer=" + "1", params, new JsonHttpResponseHandler() {
			public void onStart(String url) {
				showProgressDialog("提交中...");
			};

			public void onSuccess(JSONObject response) {
				MyLogger.showloge("==="+response);
				try {
					// Status "0" leaves the screen open with the server's message so the user can
					// retry; any other status clears the photos, returns result code 2 to the
					// caller and closes.
					if ("0".equals(response.getString("Status"))) {
						showToast(response.getString("Message"));// 返回后台已经转换好的信息并提示
					} else {
						showToast(response.getString("Message"));// 返回后台已经转换好的信息并提示
						Bimp.drr.clear();
						setResult(2);
						finish();

					}
				} catch (JSONException e1) {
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
	// 使用系统当前日期加以调整作为照片的名称
	public String getTimeName(long time) {
		// Formats as yyyyMMddHHmmss, giving a fourteen-digit name that sorts by time.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		java.util.Date dt = new Date(time);
		return format.format(dt);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout1:
			new AlertDialog.Builder(TaskReportActivity.this).setTitle("请选择")  
			.setIcon(android.R.drawable.ic_dialog_info)  
			.setSingleChoiceItems(titles, item,new  
					DialogInterface.OnClickListener() {  

				@Override  
				public void onClick(DialogInterface dialog, int which) {  
					// Storing which lets the next dialog open on this choice; e.g. which 2 sets ti
					// to "30" and the label to "30%".
					item = which;  
					ti=titles[item];
					spr_text.setText(titles[which]+"%");
					dialog.dismiss();  
				}  
			}  
					).show(); 

			break;

		case R.id.ok_btn:

			// An empty remark blocks sending, so nothing is posted until the user types something.
			if (content.getText().toString().equals("")) {
				showToast("请输入任务内容");
			} else if (ti.equals("")) {
				showToast("请选择进度");
			} else {
				taskprogadd();
			}

			break;
		}
	}

	/**
	 * Shows one tile per entry in Bimp.drr followed by an add tile, which is why getCount is the
	 * photo count plus one.
	 */
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;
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
			return (Bimp.drr.size() + 1);
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Views are reused through a ViewHolder, so findViewById runs only when a tile is
			// first inflated.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_published_grida, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Visibility is reset because a recycled tile may have been hidden as the add tile.
			holder.image.setVisibility(View.VISIBLE);
			// The tile at index size is the add tile; when three photos are held it sits at
			// position 3 and is hidden, so no more can be added from here.
			if (position == Bimp.drr.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				if (position == 3) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				// On IOException the tile keeps whatever bitmap it last showed.
				try {
					Bitmap bm = Bimp.revitionImageSize(Bimp.drr.get(position)
							.toString());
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
		 * Created while the adapter is built in initData, so it runs on the main thread; message 1
		 * redraws the grid through the activity's adapter field.
		 */
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * update goes through this message, so the redraw is posted to the handler's thread
		 * instead of running inside the caller.
		 */
		public void loading() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	}
}
