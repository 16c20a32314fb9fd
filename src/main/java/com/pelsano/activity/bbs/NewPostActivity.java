/*
 * Lets the user compose a forum post from a title, body text, a type chosen from a server-supplied
 * list, and the pictures held in the static Bimp.drr list. On creation the views are bound and
 * bbsclass fetches the types into the parallel ids and titles arrays, whose first entry becomes
 * the default in id and ti. The picture grid opens SelectPhotoActivity from any tile and redraws
 * from Bimp.drr on each resume. Sending checks the fields, then bbsadd writes each picture through
 * ImageUtil.getimage to a file under external storage and posts the files with the text. A server
 * Status of "0" sends the user to LoginActivity and exits the app, while leaving the screen or a
 * successful post clears Bimp.drr.
 */
package com.pelsano.activity.bbs;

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
import com.pelsano.activity.activity.LoginActivity;
import com.pelsano.activity.activity.SysApplication;
import com.pelsano.activity.activity.TopActivity;
import com.pelsano.activity.photo.SelectPhotoActivity;
import com.pelsano.activity.pic.Bimp;
import com.pelsano.activity.utils.ImageUtil;
import com.pelsano.activity.utils.MyLogger;
import com.pelsano.activity.utils.TimeUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewPostActivity extends TopActivity implements View.OnClickListener {
	
	EditText title;
	EditText content;
	LinearLayout lyaout1;
	TextView send_btn;
	TextView type;
	TextView time;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	
	/**
	 * titles[k] is the name shown for the type whose id is ids[k]; both stay null until the type
	 * list arrives, and the send check relies on that.
	 */
	String[] ids = null;
	String[] titles = null;
	/**
	 * id and ti hold the chosen type; id is what bbsadd sends as ClassId, and it keeps its empty
	 * start value if no type is ever set.
	 */
	String id = "";
	String ti = "";
	/**
	 * Index of the last choice in the type dialog, passed back to it so the same row opens
	 * checked.
	 */
	int item = 0;
	
	private GridView noScrollgridview;
	private GridAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_new_post);
		SysApplication.getInstance().addActivity(this);

		initData();
	}
	
	public void initData() {
		sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		editor = sharedPreferences.edit();
		
		TextView tv_title = (TextView) findViewById(R.id.head_title);
		tv_title.setText("发布新帖");
		title = (EditText)findViewById(R.id.title);
		content = (EditText)findViewById(R.id.content);
		lyaout1 = (LinearLayout)findViewById(R.id.layout1);
		send_btn = (TextView)findViewById(R.id.send_btn);
		type = (TextView)findViewById(R.id.type);
		time = (TextView)findViewById(R.id.time);
		
		// Shows when the screen was opened; bbsadd does not send this value.
		time.setText(""+TimeUtils.getNowTime("yyyy-MM-dd HH:mm"));
				
		lyaout1.setOnClickListener(this);
		send_btn.setOnClickListener(this);
		
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		noScrollgridview.setAdapter(adapter);
		// Every tile, whether picture or add icon, opens SelectPhotoActivity; the position is
		// ignored.
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {	
				Intent intent = new Intent(getApplicationContext(), SelectPhotoActivity.class);
				startActivity(intent);
			}
		});
		
		bbsclass();
	}
	
	public String getString(String s) {
		String result = null;
		if (s == null) {
			result = "";
		} else {
			for (int i = s.length() - 1; i > 0; i--) {
				s.charAt(i);
			}
		}

		return result;
	};
	
	
	
	/**
	 * Redraws the grid on each return, so pictures added in SelectPhotoActivity appear as soon as
	 * this screen is back in front.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (adapter != null) {
			adapter.update();
		}
	}
	
	

	/**
	 * Any key, not only Back, closes the screen and empties Bimp.drr, so the next compose screen
	 * starts with no pictures.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		finish();
		Bimp.drr.clear();
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Fetches the post types using the stored UserId and Key; the server address is read from the
	 * userinfo preferences.
	 */
	public void bbsclass(){
		RequestParams params = new RequestParams();
		params.put("method", "bbsclass");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		
		JsonHttpResponseHandler res = new JsonHttpResponseHandler() {
			public void onStart(String method) {			
				MyLogger.showloge("===" + method);
			};			
			public void onFinish(String method) {				

			};
			public void onSuccess(JSONObject response) {
				try {
					// After showing the server message, this opens LoginActivity and exits the
					// app, leaving ids null.
					if("0".equals(response.getString("Status"))){
						showToast(response.getString("Message"));
						startActivity(new Intent(getApplicationContext(), LoginActivity.class));
						SysApplication.getInstance().exit();
						return;
					}
					
					// the first entry of Data is skipped
					JSONArray array = response.getJSONArray("Data");
					// Entry i of ids and titles comes from Data[i+1]; for example, 4 entries give
					// 3 types, and an empty Data gives none.
					ids = new String[Math.max(0, array.length()-1)];
					titles = new String[Math.max(0, array.length()-1)];
					for (int i = 0; i < array.length()-1; i++) {
						ids[i] = array.getJSONObject(i+1).getString("BBSClassId");
						titles[i] = array.getJSONObject(i+1).getString("BBSClassName");
					}
					
					// With no types, the type label, ti and id stay unchanged, but ids is already
					// non-null, so sending passes the type check with an empty id.
					if(titles.length>=1){
						ti = titles[0];
						id = ids[0];

						type.setText(""+titles[0]);
					}
				
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("数据解析失败");
				}
			}
			public void onFailure(Throwable e) {
				showToast("您的网络不给力呀");
			}
			
		};
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, res);
	}
	
	@Override
	public void doBack(View v) {
		Bimp.drr.clear();
		finish();
	}
			
	/**
	 * Formats a millisecond time as fourteen digits running from year down to second, so two calls
	 * within one second give the same text; bbsadd appends an index to keep file names apart.
	 */
	public String getTimeName(long data){	
		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(
				"yyyyMMddHHmmss");
		String   date   =   format.format(new java.util.Date(data));
		return date;
	}
	
	public void bbsadd(){
		RequestParams params = new RequestParams();
		params.put("ClassId", id);
		params.put("Title", title.getText().toString());
		params.put("Content", content.getText().toString());		
		
		try {
			// Pictures are numbered from 1 while the list is read from 0: with two pictures,
			// drr[0] becomes <time>_1.jpg sent as Pic1, and drr[1] becomes <time>_2.jpg sent as
			// Pic2.
			for (int i = 1; i <= Bimp.drr.size(); i++) {
				String newStr = Environment.getExternalStorageDirectory()+ "/test/photo/";
				String top = newStr + getTimeName(System.currentTimeMillis()) + "_" + i + ".jpg";
				ImageUtil.getimage(Bimp.drr.get(i-1), top, newStr);					
				params.put("Pic" + i, new File(top));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			showToast("图片处理失败");
			return;
		}			
		
		// The method and credentials are appended straight onto the stored address with no
		// separator, so that address must already end where a query parameter can follow; the key
		// parameter here is lowercase, unlike Key in bbsclass.
		HttpUtil.post(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr")+"method=bbsadd&userid="+
				SharedPreferecesUtil.getString(this, "userinfo", "UserId")
				+"&key="+SharedPreferecesUtil.getString(this, "userinfo", "Key")+"&typeVer=1", 
				params, 
				new JsonHttpResponseHandler() {
			public void onStart(String method) {
				// The dialog stays up until onFinish or onFailure removes it.
				showProgressDialog("发布中...");
			}
			public void onSuccess(JSONObject response) {
				MyLogger.showloge("===" + response);
				try {
					if("0".equals(response.getString("Status"))){
						showToast(response.getString("Message"));
						startActivity(new Intent(getApplicationContext(), LoginActivity.class));
						SysApplication.getInstance().exit();
					}else{
						showToast(response.getString("Message"));
						Bimp.drr.clear();
						finish();
					}				
				} catch (JSONException e) {}
				
			}
			public void onFinish(String method) {
				removeProgressDialog();
			}
			public void onFailure(Throwable e) {
				removeProgressDialog();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout1:// 类型
			// The choice dialog is offered only after the type list has arrived.
			if(ids != null){
				new AlertDialog.Builder(this).setTitle("请选择")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(titles, item, 
			      new DialogInterface.OnClickListener() {
			          public void onClick(DialogInterface dialog, int which) { 
			          	item = which;
			              dialog.dismiss();  
			              
			              ti = titles[which];
			              id = ids[which];
			              
			              type.setText(""+titles[which]);
			          }
			      }).show();
			}			
			break;
		case R.id.send_btn://发帖
			// The checks stop at the first failure, in the order title, type list loaded, body.
			// Text is compared exactly, so a title of spaces passes.
			if(title.getText().toString().equals("")){
				showToast("请输入标题");
			}else if(ids == null){
				showToast("请选择类型");
			}else if(content.getText().toString().equals("")){
				showToast("请输入内容");
			}else{
				bbsadd();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows one tile per entry of Bimp.drr plus a trailing add tile, reading the list on each
	 * call, so it only needs a notify after the list changes.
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

		@Override
		public int getCount() {
			// Example: two pictures give three tiles, with pictures at positions 0 and 1 and the
			// add icon at position 2.
			return (Bimp.drr.size() + 1);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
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
			// Views are recycled through the ViewHolder tag, so visibility is reset to VISIBLE
			// below before each bind, otherwise a recycled hidden add tile would stay hidden.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.image.setVisibility(View.VISIBLE);
			if (position == Bimp.drr.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));				
				// With three pictures the add tile sits at position 3 and is hidden, so no further
				// add tile shows.
				if (position == 3) {
					holder.image.setVisibility(View.GONE);
				}
			} else {				
				try {		
					Bitmap bm = Bimp.revitionImageSize(Bimp.drr.get(position).toString());						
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
		 * Built with the creating thread's looper, which is the main thread because the adapter is
		 * made in onCreate, so notifyDataSetChanged runs on the UI thread whichever thread calls
		 * update.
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

		/**
		 * Sends message 1 instead of notifying directly, so the refresh happens on a later pass of
		 * that looper.
		 */
		public void loading() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		
		}
	}

}
