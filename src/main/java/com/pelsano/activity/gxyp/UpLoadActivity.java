/*
 * Builds an upload screen where the image paths held in the static Bimp.drr list are shown as
 * thumbnails in a grid, followed by one extra "add" tile. Tapping any tile opens
 * SelectPhotoActivity, and onResume asks the adapter to redraw so the grid matches Bimp.drr on
 * return. The OK button disables itself, then uploadmyfile compresses each path into a jpg under
 * external storage and posts all of them to the server with the folder id taken from the "FId"
 * extra. On success the list is cleared and the screen closes; a server status of "0", a missing
 * file or a failed request restores the button for another try.
 */
package com.pelsano.activity.gxyp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.SysApplication;
import com.pelsano.activity.activity.TopActivity;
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

public class UpLoadActivity extends TopActivity implements View.OnClickListener {
	
	private GridView noScrollgridview;
	private GridAdapter adapter;
	Button btn_ok;
	/**
	 * Holds the button label saved by onClick, so restoreOkButton can put it back after the
	 * "上传中..." text.
	 */
	private CharSequence btnOkText;
	
	String FId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.netdisk_upload);
		SysApplication.getInstance().addActivity(this);
		initData();
	}
	public void initData() {
		((TextView)findViewById(R.id.head_title)).setText("上传");
		btn_ok = (Button)findViewById(R.id.btn_ok);
		FId = getIntent().getStringExtra("FId");
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		 adapter = new GridAdapter(this);
			noScrollgridview.setAdapter(adapter);
			noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					startActivity(new Intent(getApplicationContext(), SelectPhotoActivity.class));
				}
			});
			btn_ok.setOnClickListener(this);
		
	}
	public String getString(String s) {
		String path = null;
		if (s == null)
			return "";
		for (int i = s.length() - 1; i > 0; i--) {
			s.charAt(i);
		}
		return path;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(adapter!=null){
			adapter.update();
		}
	}

	/**
	 * Formats to the second ("yyyyMMddHHmmss"), so names made within one second collide without
	 * the index added by the caller.
	 */
	public String getTimeName(long date) {
		SimpleDateFormat mFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		return mFormat.format(new Date(date));
	}
	public void uploadmyfile(){
		RequestParams params = new RequestParams();
		params.put("FolderId", FId);
		try {
			// The loop runs 1-based so the form keys read Pic1, Pic2, … while the list is read at
			// i-1; an empty list posts only FolderId.
			for (int i = 1; i <=  Bimp.drr.size(); i++) {
				String sdcardPath = Environment.getExternalStorageDirectory() + "/test/photo/";
				// the index keeps files compressed within the same second apart
				String filename = sdcardPath+getTimeName(System.currentTimeMillis())+ "_" + i + ".jpg";
				// Writes a compressed copy of the source path to filename inside sdcardPath; the
				// File built next only names that target path.
				ImageUtil.getimage(Bimp.drr.get(i-1), filename,sdcardPath);
				File file = new File(filename);
				params.put("Pic"+i,file);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			restoreOkButton();
			return;
		}
		// The endpoint is the stored networkAddr followed by a query string with the stored UserId
		// and Key and a fixed typeVer of 1; the images travel in the POST body.
		HttpUtil.post(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr")+ "method=uploadmyfile&userid="
				+ SharedPreferecesUtil.getString(this, "userinfo", "UserId")+"&key="
				+SharedPreferecesUtil.getString(this, "userinfo", "Key")+"&typeVer="+1
					, params, new JsonHttpResponseHandler() {
					@Override
					public void onStart(String url) {
						MyLogger.showloge("===onStart");
						showProgressDialog();
					}
					@Override
					public void onSuccess(JSONObject response) {
						MyLogger.showloge("======="+response);
						try {
							// A Status of "0" means the server refused: its message is shown and
							// the button becomes usable again; any other status counts as success.
							if("0".equals(response.getString("Status"))){
								showToast(response.getString("Message"));
								restoreOkButton();
							}else {
								showToast(response.getString("Message"));
								// The "number" extra picks which caller gets result code 1: 1 for
								// the shared disk, 2 for the personal one; other values set no
								// result.
								if (getIntent().getIntExtra("number", 0) == 1) {
									setResult(1,new Intent(UpLoadActivity.this, SharedNetdiskActivity.class));
								} else if (getIntent().getIntExtra("number", 0) == 2) {
									setResult(1,new Intent(UpLoadActivity.this, PersonalNetdiskActivity.class));
								}
								// The list is cleared before closing so the next upload screen
								// starts with no images.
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
						restoreOkButton();
					}
									});
	}
	@Override
	public void doBack(View v) {
		// Leaving discards the selection too, so it is not carried into the next upload screen.
		Bimp.drr.clear();
		finish();
	}

	/**
	 * Must follow an onClick, which is what stores btnOkText.
	 */
	private void restoreOkButton() {
		btn_ok.setText(btnOkText);
		btn_ok.setEnabled(true);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			btnOkText = btn_ok.getText();
			btn_ok.setText("上传中...");
			btn_ok.setEnabled(false);
			uploadmyfile();
			break;
		}
		
	}
	
	/**
	 * Shows one tile per entry of Bimp.drr plus a trailing add tile; getItem and getItemId return
	 * placeholders because tiles are built straight from the list.
	 */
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
			// The +1 is the add tile, so an empty list still shows one tile.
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

		/**
		 * GridView Item设置
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.netdisk_item_published_grida,
														parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Reset to visible because a recycled view may come from a hidden add tile.
			holder.image.setVisibility(View.VISIBLE);
			// The position equal to the list size is the add tile; e.g. with 2 paths, positions
			// 0–1 are photos and 2 is the add icon.
			if (position == Bimp.drr.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				// With 3 paths the add tile sits at position 3 and is hidden, so no further picks
				// can start from the grid.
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
		 * Created with the thread that builds the adapter, so the refresh runs on that looper
		 * after the current callback returns.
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
	
}
