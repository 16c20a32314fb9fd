/*
 * Screen for reporting progress on one task, showing the user's name, the current time, a remark
 * box, a progress percentage and a grid of picked photos. The photo paths are read from the shared
 * static Bimp.drr list. Any tap on the grid opens SelectPhotoActivity, the grid redraws from that
 * list in onRestart, and back navigation clears it. The OK button checks the remark, then
 * taskprogadd compresses each photo to a file and posts the remark, task id, percentage and
 * photos. On a non-"0" status the screen sets result 2 and closes. Launching with flag 1 presets a
 * 100% completion report.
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
import com.pelsano.activity.R;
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

import org.json.JSONException;
import org.json.JSONObject;

public class TaskReportActivity extends TopActivity implements View.OnClickListener{
	private GridView noScrollgridview;
	private GridAdapter adapter;
	TextView text;
	TextView begin_time;
	EditText content;
	TextView ok_btn;
	LinearLayout layout1;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	TextView spr_text;
	/**
	 * Progress value as sent in TaskPert, without the % sign; "10" matches the first entry of
	 * titles and the label set in initData.
	 */
	String ti="10";
	String TaskId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_report);
		initData();
	}
	
	 /**
	  * Progress choices for the dialog; item holds the index of the last choice, so the dialog
	  * reopens with it checked.
	  */
	 String[] titles = { "10","20","30","40","50","60","70","80","90","100" };
	 int item=0;
	
	public void initData(){
		// TaskId comes from the launching intent and is sent unchanged with the report; if the
		// extra is missing it is null.
		TaskId=getIntent().getStringExtra("TaskId");
		sharedPreferences = getSharedPreferences("userinfo",Context.MODE_PRIVATE);
		editor  = sharedPreferences.edit();
		((TextView)findViewById(R.id.head_title)).setText("上报任务");
		ok_btn=(TextView)findViewById(R.id.ok_btn);
		text=(TextView)findViewById(R.id.text);
		// The name shown is RealName from the "userinfo" preferences, or empty if it was never
		// stored.
		text.setText(sharedPreferences.getString("RealName", "")); 
		begin_time=(TextView)findViewById(R.id.begin_time);
		begin_time.setText(TimeUtils.getNowTime("yyyy-MM-dd HH:mm"));
		content=(EditText)findViewById(R.id.content);
		layout1=(LinearLayout)findViewById(R.id.layout1);
		spr_text=(TextView)findViewById(R.id.spr_text);
		spr_text.setText("10%");
		
		
		
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		// Queues a refresh so photos already held in Bimp.drr appear when the screen first opens.
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
			{
				// Every cell, whether a photo or the add tile, opens the photo picker.
				TaskReportActivity.this.startActivity(new Intent(getApplicationContext(),SelectPhotoActivity.class));
			}
			
		});
		
		ok_btn.setOnClickListener(this);
		layout1.setOnClickListener(this);
		
		// flag 1 means a completion report: progress is fixed at 100, the remark is prefilled, and
		// the progress row is disabled so the choice dialog can't change it.
		if(getIntent().getIntExtra("flag", 0)==1){
			spr_text.setText("100%");
			ti="100";
			content.setText("完成");
			layout1.setEnabled(false);
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onRestart() {
		// Coming back from the photo picker restarts this activity, so the grid is refreshed here
		// to show the newly chosen photos.
		adapter.update();
		super.onRestart();
	}
	public String getString(String s){
		String path = null;
		if(s == null) path = "";
		else{
			for (int i = s.length() - 1; i > 0; i--) 
			{
				s.charAt(i);
			}
		}
		return path;
	}

	/**
	 * Shows one cell per path in Bimp.drr plus a trailing add-photo cell; selectedPosition and
	 * shape are only stored and read back.
	 */
	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private boolean shape;


		public boolean isShape()
		{
			return shape;
		}

		public void setShape(boolean shape)
		{
			this.shape = shape;
		}

		public GridAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		public void update()
		{
			loading();
		}
		public int getCount()
		{
			// The extra cell is the add tile; for example, two photos give three cells, with the
			// add tile at position 2.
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

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.item_published_grida,parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			holder.image.setVisibility(View.VISIBLE);
			if (position ==Bimp.drr.size()) 
			{
				holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.icon_addpic_unfocused));
				// With three photos the add tile lands at position 3 and is hidden, so no add tile
				// shows once three photos are chosen.
				if (position == 3) 
				{
					holder.image.setVisibility(View.GONE);
				}
			}else
			{
				 try {
					// Each photo is loaded through Bimp.revitionImageSize from its path; on
					// IOException only the stack trace is printed and no image is set.
					Bitmap bm=Bimp.revitionImageSize(Bimp.drr.get(position).toString());
					 

					holder.image.setImageBitmap(bm);
				
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}

		public class ViewHolder
		{
			public ImageView image;
		}

		/**
		 * The handler is created while onCreate builds the adapter, so it runs on the main thread;
		 * message 1 refreshes the activity's adapter field.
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
			// The refresh goes through the handler instead of a direct notifyDataSetChanged call,
			// so it runs on the handler's thread after the current work ends.
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	}
	
	//获取系统返回键
	public void doBack(View v){
		// Clearing the shared list keeps these photos from showing up on the next report screen.
		Bimp.drr.clear();
		finish();
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of Back is handled; returning true stops the default back handling, so
		// the clear below always runs.
		if (event.getAction() == KeyEvent.ACTION_DOWN&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) 
		{
			finish();
			//清空选图缓存
			Bimp.drr.clear();
	        return true;
	    }
		return super.dispatchKeyEvent(event);
	}
	public String getTimeName(long timeMillis){
		// Gives 14 digits from year to second in the default time zone; two calls in the same
		// second give the same name, so taskprogadd appends the photo index.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(timeMillis);
        String   str = formatter.format(curDate); 
		return str;
	}
	
	/**
	 * 任务上报
	 * */
	public void taskprogadd(){
		RequestParams params = new RequestParams();
		params.put("Remark",content.getText().toString());
		params.put("TaskId",TaskId);
		params.put("TaskPert", ti);
		
		try {
			// Photo i (counting from 1) is compressed by ImageUtil.getimage into test/photo on
			// external storage as <time>_i.jpg and attached as Pic i; two photos become Pic1 and
			// Pic2, with names ending _1.jpg and _2.jpg.
			for(int i=1;i<=Bimp.drr.size();i++){
				String avatorpath = Environment.getExternalStorageDirectory() + "/test/photo/";
				String url = avatorpath +getTimeName(System.currentTimeMillis())+"_"+i+".jpg";
				ImageUtil.getimage(Bimp.drr.get(i-1),url,avatorpath);
					params.put("Pic"+i, new File(url));
			}
		} catch (FileNotFoundException e1) {
			// A missing output file stops the remaining photos from being attached, but the report
			// is still posted with those already added.
			e1.printStackTrace();
		}
		
		
		// The endpoint is the stored networkAddr followed by the method name, user id, key and
		// typeVer query parameters, all read from the "userinfo" preferences.
		String surl = SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr")+"method=taskprogadd&userid="+SharedPreferecesUtil.getString(this, "userinfo", "UserId")+"&key="+SharedPreferecesUtil.getString(this, "userinfo", "Key")+"&typeVer=1";
		HttpUtil.post(surl, params, new JsonHttpResponseHandler() {
			public void onStart(String url) {
				showProgressDialog("提交中...");
				MyLogger.showloge("====="+url);
			};
			
			public void onSuccess(JSONObject response) {
				MyLogger.showloge("==="+response);
				try {
					// Status "0" shows the server message and keeps the screen open; any other
					// status shows the message, then closes the screen with result code 2 for the
					// caller.
					if("0".equals(response.getString("Status"))){
						showToast(response.getString("Message"));
					}else{
						showToast(response.getString("Message"));
						setResult(2);
						finish();
					}
				} catch (JSONException e) {
				}
			};

			public void onFinish(String url) {
				// The progress dialog is removed in both onFinish and onFailure, so it goes away
				// whichever of them the handler calls.
				removeProgressDialog();
			};

			public void onFailure(Throwable error) {
				removeProgressDialog();
			};

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout1:
	        new AlertDialog.Builder(this).setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(titles, item, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	// Saves both the index and the value; for example, picking the fifth entry
	            	// sets item to 4, ti to "50" and the label to "50%".
	            	item=which;
	            	ti=titles[which];
	            	spr_text.setText(titles[which]+"%");
	                dialog.dismiss();
	            }
	          }).show();
			break;
		case R.id.ok_btn:
			// The remark must not be empty, though whitespace-only text passes this check.
			if(content.getText().toString().equals("")){
				showToast("请输入任务内容");
				return;
			}
			if(ti.equals("")){
				showToast("请选择进度");
				return;
			}
			taskprogadd();
			break;

		default:
			break;
		}
		
	}
}
