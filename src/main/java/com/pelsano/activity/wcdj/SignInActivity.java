/*
 * Lets the user submit a sign-in for an outing: a reason (prefilled from the launching intent),
 * the current address and coordinates, and optional photos, posted to a server. The photo grid is
 * drawn from the shared list Bimp.drr, and SelectPhotoActivity is opened to change it. The address
 * comes from static fields in DataApplication, and the screen shows it on create and on each
 * location update. Pressing the OK button checks the inputs, locks the button, compresses each
 * photo to a new file and sends everything in one multipart POST. The response handler either
 * unlocks the button for a retry or clears the photos and closes.
 */
package com.pelsano.activity.wcdj;

import android.annotation.SuppressLint;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.DataApplication;
import com.pelsano.activity.activity.SysApplication;
import com.pelsano.activity.activity.TopNActivity;
import com.pelsano.activity.photo.SelectPhotoActivity;
import com.pelsano.activity.pic.Bimp;
import com.pelsano.activity.utils.ImageUtil;
import com.pelsano.activity.utils.MyLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends TopNActivity implements View.OnClickListener{
	SharedPreferences sharedPreferences;
	TextView addr;
	private GridAdapter adapter;
	private GridView noScrollgridview;
	EditText Remark;
	ImageView close;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.singn_in);
		SysApplication.getInstance().addActivity(this);
		initData();
	}
	/**
	 * Called once from onCreate after the layout is set, so every view lookup here assumes the
	 * singn_in layout is inflated.
	 */
	public void initData(){
		sharedPreferences = getSharedPreferences(
				"userinfo", 0);
		close = (ImageView) findViewById(R.id.close);
		addr = (TextView) findViewById(R.id.addr);
		Remark = (EditText) findViewById(R.id.Remark);
		Remark.setText(getIntent().getStringExtra("Remark"));
		btn_ok = (Button) findViewById(R.id.btn_ok);
		// The label is saved before anything changes it, so resetSubmit can put back the original
		// text after the button reads "提交中...".
		btnOkText = btn_ok.getText();
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		noScrollgridview.setAdapter(adapter);
		// Every cell, including those showing photos and not only the add tile, opens the photo
		// picker.
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getApplicationContext(),SelectPhotoActivity.class);
				startActivity(intent);
			}
		});
		close.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		// The address can already be known from an earlier fix; otherwise the label keeps its
		// layout text until onLocationChanged fills it.
		if(DataApplication.addrStr != null){
			addr.setText(DataApplication.addrStr);
		}
	}
	
	public String getString(String s){
		if(s == null){
			return "";
		}
		for (int i = s.length() - 1; i > 0; i--) {
			s.charAt(i);
		}
		return null;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Returning from SelectPhotoActivity lands here, so the grid is refreshed to show any
		// photos added to Bimp.drr in the meantime.
		if (adapter != null) {
			adapter.update();
		}
		requestLocation();
	}
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		super.onLocationChanged(amapLocation);
		// The shared address is read only after the superclass has handled the new fix; a null
		// address leaves the label unchanged.
		if(DataApplication.addrStr != null){
			addr.setText(DataApplication.addrStr);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes the screen but still passes the key on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}


	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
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
			// One extra cell for the add tile: with 2 photos there are 3 cells, positions 0 and 1
			// show photos and position 2 shows the add icon.
			return (Bimp.drr.size() + 1);
		}

		public Object getItem(int position) {

			return null;
		}

		public long getItemId(int position) {

			return 0;
		}

		private int selectedPosition = -1;

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		private LayoutInflater inflater;

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled cells reuse the ViewHolder stored in the tag, avoiding a findViewById on
			// every bind.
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
			// Visibility is reset first because a recycled cell may have been hidden earlier as
			// the add tile.
			holder.image.setVisibility(View.VISIBLE);
			if (position == Bimp.drr.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				// With 3 photos the add tile sits at position 3 and is hidden, so no fourth
				// picture can be offered from here.
				if (position == 3) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				try {
					Bitmap bp = Bimp.revitionImageSize(Bimp.drr.get(position).toString());
					holder.image.setImageBitmap(bp);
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
		 * Created on the thread that built the adapter (the UI thread in initData), so the refresh
		 * runs there.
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

		/**
		 * Posts message 1 instead of notifying directly, so the refresh is deferred to the
		 * handler's queue.
		 */
		public void loading() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	}
	Button btn_ok;
	private CharSequence btnOkText;

	/**
	 * Undoes the locked state set in onClick; every failure path of the submit calls it.
	 */
	private void resetSubmit() {
		btn_ok.setText(btnOkText);
		btn_ok.setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			finish();
			break;
		case R.id.btn_ok:
			// Both checks stop before the button is locked, so a rejected tap leaves it usable.
			if(DataApplication.addrStr == null){
				showToast("未获取到当前地址");
				return;
			}
			if(Remark.getText().toString().equals("")){
				showToast("外出事由不能为空");
				return;
			}
			// Disabling the button blocks repeat submits while the request is in flight.
			btn_ok.setText("提交中...");
			btn_ok.setEnabled(false);
			atteoutsign();
			break;
		default:
			break;
		}
		
	}
	/**
	 * Gives a 14-digit local-time stamp, year first down to seconds; used only to build unique
	 * photo file names.
	 */
	public String getTimeName(long timeStamp){
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		return format.format(new Date(timeStamp));
	}
	/**
	 * Builds the multipart parameters, writes a compressed copy of each selected photo, then posts
	 * the request; the reply decides whether the screen closes.
	 */
	public void atteoutsign(){
		RequestParams rp = new RequestParams();
		rp.put("Remark", Remark.getText().toString());
		rp.put("Id", getIntent().getStringExtra("AtteOutId"));
		rp.put("OutAddr", DataApplication.addrStr);
		rp.put("Longitude", DataApplication.lon+"");
		rp.put("latitude", DataApplication.lat+"");
		
		try {
			// The index starts at 1 so the fields are named Pic1, Pic2 and so on, while Bimp.drr
			// is read at i-1.
			for (int i=1;i<=Bimp.drr.size();i++){
				String dir = Environment.getExternalStorageDirectory()
						+ "/m/photo/";
				// The name is the stamp with the 1-based index appended: the second photo in a
				// given second gets the 14 digits, then 2, then .jpg, so photos compressed in the
				// same second do not collide.
				String PathOriginal = dir + getTimeName(System.currentTimeMillis())+i + ".jpg";
				// 压缩图片
				ImageUtil.getimage(Bimp.drr.get(i-1), PathOriginal,dir);
				rp.put("Pic"+i, new File(PathOriginal));
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			showToast("图片处理失败");
			resetSubmit();
			return;
		}
		
		
		// The server base address, user id and key are read from the userinfo preferences and
		// appended as query parameters.
		HttpUtil.post(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr")
				+ "method=atteoutsign&userid="
				+ SharedPreferecesUtil.getString(this, "userinfo", "UserId")
				+ "&key="
				+ SharedPreferecesUtil.getString(this, "userinfo", "Key")
				+ "&typeVer=1", rp, new JsonHttpResponseHandler() {
			@Override
			public void onStart(String reqUrl) {
				// the user key is masked before logging
				MyLogger.showloge("===" + (reqUrl == null ? null : reqUrl.replaceAll("key=[^&]*", "key=***")));
			}

			@Override
			public void onSuccess(JSONObject response) {
				try {
					// A Status of "0" is handled as a rejection: the server message is shown and
					// the user may retry. Any other value counts as success.
					if ("0".equals(response.getString("Status"))) {
						showToast(response.getString("Message"));
						resetSubmit();
					} else {
						showToast(response.getString("Message"));
						// On success the caller gets result code 2, and the shared photo list is
						// emptied so the next sign-in starts with no photos.
						setResult(2,new Intent(getApplicationContext(),OutRegisterListActivity.class));
						Bimp.drr.clear();
						finish();
					}
				} catch (JSONException e) {
					// A reply without Status or Message is treated like a failed request.
					showToast("提交失败");
					resetSubmit();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				showToast("提交失败");
				resetSubmit();
			}

			@Override
			public void onFinish(String respon) {
			}
		});
	}
	@Override
	protected boolean isBindBar() {
		return false;
	}
	 

}
