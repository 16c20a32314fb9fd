/*
 * Runs a sign-in screen that sends a remark, the current address, coordinates, device ID and
 * photos taken with a camera screen to a server's attesign method. The place comes from one of two
 * checks, which run on each location or network change. If the connected Wi-Fi name and MAC match
 * an entry in the template's Wi-Fi list, that network is used. Otherwise, for a template with
 * isUser set, the GPS distance to the template point is compared with its range. Photo paths live
 * in the static list Bimp.drr: the grid shows it, the upload reads it, and leaving or succeeding
 * clears it.
 */
package com.pelsano.activity.kqdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.abs.kit.KitLog;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.SharedPreferecesUtil;
import com.dorroro.camera.CameraParaUtil;
import com.dorroro.ui.SydCameraUI;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.DataApplication;
import com.pelsano.activity.activity.SysApplication;
import com.pelsano.activity.activity.TopNActivity;
import com.pelsano.activity.entity.AMapModel;
import com.pelsano.activity.pic.Bimp;
import com.pelsano.activity.utils.DateUtil;
import com.pelsano.activity.utils.IMEIUtil;
import com.pelsano.activity.utils.ImageUtil;
import com.pelsano.activity.utils.MyLogger;
import com.pelsano.activity.utils.RegexValidateUtil;
import com.pelsano.activity.utils.WifiUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ClockInActivity extends TopNActivity implements OnClickListener {
	/**
	 * Taken from the "aMapModel" intent extra; when absent, a blank model with isUser false is
	 * used, so only the device's own coordinates are sent.
	 */
	private AMapModel aMapModel;//地址签到模版
	private GridAdapter adapter;
	// 照片Start
	private GridView noScrollgridview;
	SharedPreferences sharedPreferences;
	ImageView close;
	Button btn_ok;
	/**
	 * Label saved before showing the busy text, so resetSubmit can restore it after any failure.
	 */
	private CharSequence btnOkText;
	EditText Remark;
	private AMapLocation aMapLocation;

	TextView addr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clock_in);
		//如果为空则是任意签到
		aMapModel = (AMapModel) getIntent().getSerializableExtra("aMapModel");
		if (aMapModel == null) {
			aMapModel = new AMapModel();
			aMapModel.isUser = false;
		}
		// Registers with the app-wide activity list so it can be closed along with the others.
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	public void initData() {
		sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);

		close = (ImageView) findViewById(R.id.close);
		addr = (TextView) findViewById(R.id.addr);

		Remark = (EditText) findViewById(R.id.Remark);
		Remark.setText(getIntent().getStringExtra("Remark"));

		btn_ok = (Button) findViewById(R.id.btn_ok);
		/*-------------------------照片 Start-------------------------*/
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// update() posts a message rather than refreshing at once, so the grid redraws on the next
		// pass of the main loop.
		adapter = new GridAdapter(this);
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
					                        int position, long id) {

						startTakePhoto();
					}
				});
		/*-------------------------照片 end-------------------------*/

		close.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
	}


	/**
	 * Request code 1501 must match the check in onActivityResult, or the new photo is ignored.
	 */
	private void startTakePhoto() {
		int picWidth = 1536;
		int previewWidth = 1280;
		int picQuality = 70;
		Intent cameraIntent = new Intent(ClockInActivity.this, SydCameraUI.class);

		cameraIntent.putExtra(CameraParaUtil.picQuality, picQuality);

		cameraIntent.putExtra(CameraParaUtil.picWidth, picWidth);
		cameraIntent.putExtra(CameraParaUtil.previewWidth, previewWidth);
		startActivityForResult(cameraIntent, 1501);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_CANCELED) {
			KitLog.i("操作取消!");
		} else if (resultCode == Activity.RESULT_OK) {
			// The camera screen returns the saved file path; the bitmap is decoded in RGB_565 (2
			// bytes per pixel) only to log its size.
			if (requestCode == 1501) {
				String picturePath = data.getStringExtra(CameraParaUtil.picturePath);
				Options options = new Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				Bitmap bitmap = BitmapFactory.decodeFile(picturePath, options);
				KitLog.d("onActivityResult bitmap.getByteCount(): " + bitmap.getByteCount());
				KitLog.d("onActivityResult picturePath: " + picturePath);
				// The photo joins the grid's list, which attesign uploads.
				Bimp.drr.add(picturePath);
				adapter.update();
			}
		} else {
			KitLog.w("操作失败!");
		}
	}

	public String getString(String s) {
		if (s == null) {
			return "";
		} else {
			for (int i = s.length() - 1; i > 0; i--) {
				s.charAt(i);
			}
		}

		return null;
	}

	@Override
	protected void onRestart() {
		// Redraws the grid on return to the screen, since the shared photo list may have changed
		// while it was hidden.
		adapter.update();
		super.onRestart();
	}

	/**
	 * Shows one cell per path in Bimp.drr plus an add-photo cell at the end.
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
			// One extra cell for the add icon, so an empty list still shows one cell.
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

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * Runs on the thread that created the adapter, the UI thread here, and refreshes the outer
		 * adapter field on message 1.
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


		public View getView(int position, View convertView, ViewGroup parent) {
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
			holder.image.setVisibility(View.VISIBLE);

			// The cell just past the last photo is the add icon. With three photos it sits at
			// position 3 and is hidden, so the grid offers at most three.
			if (position == Bimp.drr.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				if (position == 3) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				try {
					// Photo cells load a downsized bitmap from the path. On IOException the cell
					// keeps whatever image the reused view last had.
					Bitmap bitmap = Bimp.revitionImageSize(Bimp.drr.get(position)
							.toString());
					holder.image.setImageBitmap(bitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return convertView;
		}

		public void loading() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen. The shared photo list is emptied so the next sign-in starts
		// with no pictures.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			Bimp.drr.clear();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.close:
				finish();
				Bimp.drr.clear();
				break;
			case R.id.btn_ok:
				// Stops the request when no address has been found yet, leaving the button
				// enabled.
				if (DataApplication.addrStr == null) {
					showToast("未获取到当前地址");
					return;
				}
				// Disables the button before the upload to block double submits. Every failure
				// path must call resetSubmit to undo this.
				btnOkText = btn_ok.getText();
				btn_ok.setText("提交中...");
				btn_ok.setEnabled(false);
				//打卡
				attesign();
				break;

		}
	}

	//使用系统当前日期加以调整作为照片的名称
	public String getTimeName(long date) {
		// For example, a time of 14:05:09 on a given day yields a 14-digit name such as yyyyMMdd
		// followed by 140509.
		String timeName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(date));
		return timeName;

	}

	private void resetSubmit() {
		btn_ok.setText(btnOkText);
		btn_ok.setEnabled(true);
	}

	/**
	 * Builds the form in three steps: base fields, then template overrides, then one file per
	 * photo. It posts the form with the user ID and key read from the "userinfo" preferences.
	 */
	public void attesign() {
		KitLog.e(aMapModel.isUser + "==" + isWifi);
		RequestParams params = new RequestParams();
		params.put("Remark", Remark.getText().toString());//*签到备注
		params.put("Longitude", "" + DataApplication.lon);//*经度
		params.put("latitude", "" + DataApplication.lat);//*纬度
		params.put("SignAddr", addr.getText().toString());//*签到地址
		params.put("IMEI", IMEIUtil.getIMEI(this));

		// For a template sign-in, the template point replaces the device coordinates under the
		// same keys. Meters and WiFiMac are added only when init matched a known Wi-Fi.
		if (aMapModel.isUser) {
			params.put("Longitude", "" + aMapModel.lan);//*经度
			params.put("latitude", "" + aMapModel.lat);//*纬度
			if (isWifi) {
				params.put("Meters", "5");
				params.put("WiFiMac", WifiUtils.tryGetWifiMac(this));
			}
		}
		KitLog.e(params.toString() + "==打卡上传数据");

		try {
			// The loop counts from 1 so form fields are named Pic1, Pic2 and so on. Empty paths
			// are skipped, which leaves gaps in that numbering.
			for (int i = 1; i <= Bimp.drr.size(); i++) {
				KitLog.e(Bimp.drr.get(i - 1));
				if (!RegexValidateUtil.isNull(Bimp.drr.get(i - 1))) {
					String path = Environment.getExternalStorageDirectory() + "/test/photo/";
					// Each photo is compressed into a new file on external storage. The time name
					// plus the index keeps files made in the same second apart.
					String imagePath = path + getTimeName(System.currentTimeMillis()) + "_" + i + ".jpg";
					try {
						ImageUtil.getimage(Bimp.drr.get(i - 1), imagePath, path);
					} catch (Exception e) {
						e.printStackTrace();
						showToast("图片处理失败");
						resetSubmit();
						return;
					}
					// If a compressed file is missing, the request is not posted and the button
					// is enabled again.
					params.put("Pic" + i, new File(imagePath));
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			showToast("图片处理失败");
			resetSubmit();
			return;
		}

		HttpUtil.post(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo",
				"networkAddr") + "method=attesign"
				+ "&userid=" + SharedPreferecesUtil.getString(this, "userinfo", "UserId") +
				"&key=" + SharedPreferecesUtil.getString(this, "userinfo", "Key") +
				"&typeVer=1", params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				MyLogger.showloge("=======" + response);
				try {
					// A "0" Status counts as rejection: the message is shown and the button
					// re-enabled. Any other status shows the message, returns result code 1,
					// clears the photos and closes the screen. A reply without these fields is
					// ignored, which leaves the button disabled.
					if ("0".equals(response.getString("Status"))) {
						showToast(response.getString("Message"));
						resetSubmit();
					} else {
						showToast(response.getString("Message"));
						setResult(1);
						Bimp.drr.clear();

						finish();
					}
				} catch (JSONException ignored) {
				}
			}

			@Override
			public void onStart(String url) {
				// 日志中隐藏 key
				KitLog.e("===" + (url == null ? null : url.replaceAll("key=[^&]*", "key=***")));
			}

			@Override
			public void onFinish(String url) {
			}

			// Network or parse failures only log and re-enable the button. The photo list is kept,
			// so the user can retry.
			@Override
			public void onFailure(Throwable error) {
				MyLogger.showloge(error.getMessage());
				resetSubmit();
			}

		});
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		super.onLocationChanged(aMapLocation);
		this.aMapLocation = aMapLocation;
		init();
	}

	@Override
	protected void networkChange() {
		super.networkChange();
		init();
	}

	/**
	 * Set by init and read by attesign. It stays false until the first location or network
	 * callback.
	 */
	boolean isWifi = false;

	/**
	 * The Wi-Fi check runs first. GPS is consulted only when no listed network matched. isWifi is
	 * reset on each call, so a lost Wi-Fi match falls back to distance.
	 */
	private void init() {
		if (aMapModel != null) {
			isWifi = false;
			if (WifiUtils.isWifiEnabled(this)) {
				String name = WifiUtils.getWifiName(this);
				String mac = WifiUtils.tryGetWifiMac(this);
				if (!RegexValidateUtil.isNull(name) && !RegexValidateUtil.isNull(mac) &&
						aMapModel.WiFiData != null && aMapModel.WiFiData.size() > 0) {
					for (AMapModel.WifiBean bean : aMapModel.WiFiData) {
						KitLog.e(bean.WiFiName);
						// A match needs both name and MAC to agree, so a network with the same
						// name but a different MAC does not count.
						if (name.equals(bean.WiFiName) && mac.equals(bean.WiFiMac)) {
							aMapModel.wifiName = name;
							addr.setText(aMapModel.remark + "(" + name + ")");
							isWifi = true;
							break;
						}
					}
				}

			}

			//如果不再正常的wifi连接范围内，则默认使用GPS测距
			if (!isWifi && aMapModel.isUser && aMapLocation != null) {
				// Distance in metres from the device to the template point. For example, d = 42.7
				// with range 100 shows the template remark followed by "(42米)"; d = 150 shows the
				// device's own address instead.
				double d = DateUtil.getDistance(new LatLng(aMapLocation.getLatitude(),
						aMapLocation.getLongitude()), new LatLng(aMapModel.lat, aMapModel.lan));
				KitLog.e("===================d=" + d + "===" + aMapModel.range);
				if (d <= aMapModel.range) {
					addr.setText(aMapModel.remark + "(" + (int) d + "米)");
				} else {
					addr.setText(aMapLocation.getAddress());
				}
			}

		}
	}
}
