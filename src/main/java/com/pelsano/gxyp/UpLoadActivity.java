/*
 * Lets the user pick up to three photos, compress them and upload them to a network-disk folder,
 * then return to the calling screen. The picked paths live in the shared list Bimp.drr.
 * GridAdapter draws them plus a trailing add tile, and tapping any tile opens SelectPhotoActivity.
 * onRestart refreshes the grid when the user comes back. The OK button disables itself and calls
 * uploadmyfile, which writes a compressed copy of each image and posts them as Pic1..PicN. The
 * response either restores the button or clears Bimp.drr and finishes.
 */
package com.pelsano.gxyp;

import android.annotation.SuppressLint;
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
import com.pelsano.activity.SysApplication;
import com.pelsano.activity.TopActivity;
import com.pelsano.photo.SelectPhotoActivity;
import com.pelsano.pic.Bimp;
import com.pelsano.utils.ImageUtil;
import com.pelsano.utils.MyLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UpLoadActivity extends TopActivity implements View.OnClickListener {
	Button btn_ok;
	/**
	 * Button label saved in onClick before it is replaced, so resetUploadButton can put it back.
	 */
	CharSequence btn_text;
	/**
	 * Folder id from the "FId" extra, sent as the FolderId request parameter.
	 */
	String FId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.netdisk_upload);
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	private GridView noScrollgridview;
	private GridAdapter adapter;

	public void initData() {
		((TextView) findViewById(R.id.head_title)).setText("上传");
		btn_ok = (Button) findViewById(R.id.btn_ok);
		FId = getIntent().getStringExtra("FId");
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		// update only posts a message, so notifyDataSetChanged runs on a later turn of the
		// handler's looper, after setAdapter below has attached the adapter.
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				startActivity(new Intent(getApplicationContext(),
						SelectPhotoActivity.class));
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

	@SuppressLint("HandlerLeak")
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
			// One more cell than there are photos: the last position is the add tile. With 2
			// photos the count is 3, positions 0 and 1 show photos and position 2 shows the add
			// icon.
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

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {

				convertView = inflater.inflate(
						R.layout.netdisk_item_published_grida, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A recycled view may have been hidden when it last served as the add tile, so
			// visibility is reset first.
			holder.image.setVisibility(View.VISIBLE);
			if (position == Bimp.drr.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				// With three photos the add tile sits at position 3 and is hidden, so no more than
				// three can be added through the grid.
				if (position == 3) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				try {
					Bitmap bm = Bimp.revitionImageSize(Bimp.drr
							.get(position).toString());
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
		 * The handler is built on the thread that creates the adapter, the UI thread in initData,
		 * so the refresh for what == 1 runs there.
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
		// Redraws the grid from Bimp.drr as it stands when the user returns, for example from the
		// photo picker.
		adapter.update();
		super.onRestart();
	}

	public String getTimeName(long time) {
		// Produces a 14-digit local timestamp that prefixes each upload file name, as in
		// "<stamp>_1.jpg".
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date dt = new Date(time);
		String timename = formatter.format(dt);
		return timename;
	}

	public void uploadmyfile() {
		RequestParams params = new RequestParams();
		params.put("FolderId", FId);
		try {
			// Counts from 1 so that file names and parameter keys run Pic1..PicN while reading
			// drr[i-1]. ImageUtil.getimage writes a copy of each image under /test/photo/ on
			// external storage, and that copy is attached.
			for (int i = 1; i <= Bimp.drr.size(); i++) {

				String avatorpath = Environment.getExternalStorageDirectory()
						+ "/test/photo/";
				String head_file = avatorpath + getTimeName(System.currentTimeMillis())
						+ "_" + i + ".jpg";
				ImageUtil.getimage(Bimp.drr.get(i-1),
						head_file, avatorpath);

				params.put("Pic" + i, new File(head_file));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			resetUploadButton();
			return;
		}

		// The base address and the credentials all come from the "userinfo" preferences, with the
		// method and version appended as query text.
		String surl = SharedPreferecesUtil.getString(getApplicationContext(), "userinfo",
				"networkAddr")
				+ "method=uploadmyfile"
				+ "&userid="
				+ SharedPreferecesUtil.getString(this, "userinfo", "UserId")
				+ "&key="
				+ SharedPreferecesUtil.getString(this, "userinfo", "Key")
				+ "&typeVer=1";
		HttpUtil.post(surl, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart(String url) {
				// the key must not end up in the log
				MyLogger.showloge("===" + (url == null ? null : url.replaceAll("(?i)key=[^&]*", "key=***")));
				showProgressDialog();
			}

			@Override
			public void onSuccess(JSONObject response) {

				MyLogger.showloge("=======" + response);
				try {
					// A Status of "0" counts as a refusal: the server message is shown and the
					// button re-enabled. Any other status is success.
					if ("0".equals(response.getString("Status"))) {
						showToast(response.getString("Message"));
						resetUploadButton();
					} else {
						showToast(response.getString("Message"));
						// Result code 1 is set only when the caller passed "number" 1 or 2. The
						// selection is then cleared, so the next upload starts empty.
						if (getIntent().getIntExtra("number", 0) == 1) {
							setResult(1, new Intent(UpLoadActivity.this,
									SharedNetdiskActivity.class));
						} else if (getIntent().getIntExtra("number", 0) == 2) {
							setResult(1, new Intent(UpLoadActivity.this,
									PersonalNetdiskActivity.class));
						}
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
				resetUploadButton();
			}
		});
	}

	private void resetUploadButton() {
		// btn_text is still null if reset runs before any click saved a label; only the enabled
		// state is restored then.
		if (btn_text != null) {
			btn_ok.setText(btn_text);
		}
		btn_ok.setEnabled(true);
	}

	public void doBack(View v) {
		// Bimp.drr is shared, so leaving clears it to keep old picks out of the next visit.
		Bimp.drr.clear();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			btn_text = btn_ok.getText();
			btn_ok.setText("上传中...");
			// Disabling the button stops a second upload while this request is pending. Every
			// failure path re-enables it through resetUploadButton.
			btn_ok.setEnabled(false);
			uploadmyfile();
			break;

		default:
			break;
		}
	}
}
