/*
 * Shows the signed-in user's profile from the "userinfo" preferences and lets the user change the
 * avatar or edit mobile, work phone and email. An avatar change runs as a chain of results: the
 * first row opens PhotoSelectDialog, and its result code starts either the camera or the gallery.
 * The chosen image goes to the system crop activity, and the cropped bitmap is shown, written as
 * PNG to sheariamgepath and posted by upload(), which stores the returned avatar path. Both image
 * paths are mirrored in DataApplication fields so they can be restored when the activity's own
 * fields are empty on return. Contact values are reloaded in onResume, so edits made in
 * UpdateActivity show when the user comes back.
 */
package com.pelsano.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.utils.ImageUtil;
import com.pelsano.view.PhotoSelectDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalSetActivity extends TopActivity implements
		View.OnClickListener {
	ImageView HeatSrc;
	TextView UserName, RoleName, sex, UserNum, DeptName, Duty, Mobile, jobTel,Email;
	LinearLayout layout1, layout2, layout3, layout4;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	/**
	 * Request code used only to launch PhotoSelectDialog; onActivityResult acts on that dialog's
	 * resultCode, not on this value.
	 */
	private int REQUEST_CODE = 99;
	/**
	 * Directory for temporary avatar files, each named "qmimage" plus the current time in
	 * milliseconds plus ".jpg".
	 */
	private final String avatorpath = Environment.getExternalStorageDirectory()
			+ "/honaf/avator/";
	/**
	 * sheariamgepath is the file the cropped avatar is written to and uploaded from;
	 * photographpath is the camera's output file. An empty string means the path is not set yet.
	 */
	private String sheariamgepath = "", photographpath = "";
	/* 请求码 头像上传 */
	private static final int IMAGE_REQUEST_CODE = 6;
	private static final int CAMERA_REQUEST_CODE = 7;
	private static final int RESULT_REQUEST_CODE = 8;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_set);
		initData();
	}

	public void initData() {
		sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		// The editor is kept so upload() can store the new avatar path when the server accepts it.
		editor = sharedPreferences.edit();
		TextView head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText(getString(R.string.personal_set));
		HeatSrc = (ImageView) findViewById(R.id.HeatSrc);
		UserName = (TextView) findViewById(R.id.UserName);
		RoleName = (TextView) findViewById(R.id.RoleName);
		sex = (TextView) findViewById(R.id.sex);
		UserNum = (TextView) findViewById(R.id.UserNum);
		DeptName = (TextView) findViewById(R.id.DeptName);
		Duty = (TextView) findViewById(R.id.Duty);
		Mobile = (TextView) findViewById(R.id.Mobile);
		jobTel = (TextView) findViewById(R.id.jobTel);
		Email = (TextView) findViewById(R.id.Email);
		layout1 = (LinearLayout) findViewById(R.id.layout1);
		layout2 = (LinearLayout) findViewById(R.id.layout2);
		layout3 = (LinearLayout) findViewById(R.id.layout3);
		layout4 = (LinearLayout) findViewById(R.id.layout4);
		UserName.setText(sharedPreferences.getString("UserName", ""));
		RoleName.setText(sharedPreferences.getString("RealName", ""));
		sex.setText(sharedPreferences.getString("sex", ""));
		UserNum.setText(sharedPreferences.getString("UserNum", ""));
		DeptName.setText(sharedPreferences.getString("DeptName", ""));
		Duty.setText(sharedPreferences.getString("Duty", ""));
		// Avatar URL is the stored imageServerUrl followed by the stored HeatSrc value, so HeatSrc
		// must be the path relative to that server.
		imageLoader.displayImage(	
				SharedPreferecesUtil.getString(getApplicationContext(),
						"userinfo", "imageServerUrl")
						+ sharedPreferences.getString("HeatSrc", ""), HeatSrc);
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		layout4.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Set here rather than in initData so values changed in UpdateActivity appear when this
		// screen resumes.
		Mobile.setText(sharedPreferences.getString("Mobile", ""));
		jobTel.setText(sharedPreferences.getString("jobTel", ""));
		Email.setText(sharedPreferences.getString("Email", ""));
		super.onResume();
	}

	public void doBack(View v) {
		finish();
	}

	/**
	 * Posts the saved avatar file as field HeadPicData. networkAddr already ends with "?", so the
	 * query is appended directly, giving networkAddr +
	 * "method=HeadPic&userid=..&key=..&typeVer=1". If sheariamgepath is empty, the request carries
	 * no file.
	 */
	public void upload() {
		final RequestParams params = new RequestParams();
		try {
			if (!"".equals(sheariamgepath)) {
				params.put("HeadPicData", new File(sheariamgepath));
				Log.e("=", "=====" + sheariamgepath);
			}
			String surl = SharedPreferecesUtil.getString(
					getApplicationContext(), "userinfo", "networkAddr")
					+ "method=HeadPic"
					+ "&userid="
					+ SharedPreferecesUtil.getString(this, "userinfo", "UserId")
					+ "&key="
					+ SharedPreferecesUtil.getString(this, "userinfo", "Key")
					+ "&typeVer=1";
			HttpUtil.post(surl, params, new JsonHttpResponseHandler() {

				@Override
				public void onStart(String url) {
				}

				@Override
				public void onSuccess(JSONObject response) {
					try {
						// Status "0" shows the server's message. Status "1" saves the returned
						// heatSrc under HeatSrc so the next initData loads the new avatar. Network
						// failures and JSON errors show nothing.
						if ("0".equals(response.getString("Status"))) {
							showToast(response.getString("Message"));

						} else if ("1".equals(response.getString("Status"))) {
							editor.putString("HeatSrc", response.getString("heatSrc"));
							editor.commit();
							
							Log.e("==", "成功");
						}
					} catch (JSONException e) {

					}
				}

				@Override
				public void onFinish(String url) {
				}

				@Override
				public void onFailure(Throwable error) {

				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * 从相册中取图片
	 */
	private void getPhotoFromAlum() {
		// The picked image returns with IMAGE_REQUEST_CODE and its URI in the result data.
		Intent intentFromGallery = new Intent(Intent.ACTION_PICK);
		intentFromGallery
				.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*"); // 这两句表示打开相册,并选择照片，这个方式选择单张
		startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
	}

	private void getPhotoByCamere() {
		Intent intentFromCapture = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// An output file is set only when external storage is mounted. The path is copied to
		// DataApplication so the camera result branch can fall back to it when this field is
		// empty.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File fileDir = new File(avatorpath);
			if (!fileDir.exists()) {// 判断文件是否存在
				fileDir.mkdirs();
			}
			photographpath = avatorpath + "qmimage" + new Date().getTime()
					+ ".jpg";// 以时间毫秒为文件名
			DataApplication.photographpath = photographpath;
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(photographpath)));
		}
		startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
	}

	/**
	 * 剪切图片
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Requests a square 320x320 crop. "return-data" true makes the cropped bitmap come back in
		// the "data" extra, which getImageToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {
		// Shows the cropped bitmap, then overwrites the file at sheariamgepath, falling back to
		// the DataApplication copy, and uploads it. upload() runs only if the write succeeds; on
		// an exception the trace is printed and nothing is sent. The stream is closed in finally
		// even if compress throws. For PNG the quality argument 90 has no effect because PNG is
		// lossless.
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);
			HeatSrc.setImageDrawable(drawable);
			if ("".equals(sheariamgepath)) {
				sheariamgepath = DataApplication.sheariamgepath;
			}
			try {
				FileOutputStream out = new FileOutputStream(sheariamgepath);
				try {
					photo.compress(Bitmap.CompressFormat.PNG, 90, out);
				} finally {
					out.close();
				}
				upload();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, capture or crop skips the image handling; the dialog's result code is
		// still checked below.
		if (resultCode != RESULT_CANCELED) { // 返回不为空
			ContentResolver resolver = getContentResolver();

			String state = Environment.getExternalStorageState(); // 获取存取 状态
			switch (requestCode) {
			// The crop is started first, then the picture's file path is read from the MediaStore
			// DATA column. A new target path is generated and passed with it to
			// ImageUtil.getimage; the crop result later overwrites that same target file.
			case IMAGE_REQUEST_CODE: // 取相册照片
				try {
					Uri originalUri = data.getData(); // 获得图片的uri

					startPhotoZoom(originalUri);// 进行图片剪切

					MediaStore.Images.Media.getBitmap(resolver,
							originalUri);
					String[] proj = { MediaStore.Images.Media.DATA };

					Cursor cursor = managedQuery(originalUri, proj, null, null,
							null);
					// 获得用户选择的图片路径所在列的索引值
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					// 将光标移至开头 ， 这个很重要，不小心很容易引起越界
					cursor.moveToFirst();
					// 最后根据索引值获取图片路径

					String path = cursor.getString(column_index);

					// Mirrored in DataApplication so getImageToView can recover the path when this
					// field is empty.
					sheariamgepath = avatorpath + "qmimage"
							+ new Date().getTime() + ".jpg"; // 将图片文件命名
					DataApplication.sheariamgepath = sheariamgepath;

					ImageUtil.getimage(path, sheariamgepath, avatorpath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// If storage is not mounted, nothing happens and the crop is never started.
			case CAMERA_REQUEST_CODE: // 相机照片
				if (state.equals(Environment.MEDIA_MOUNTED)) {
					File fileDir = new File(avatorpath);
					if (!fileDir.exists()) {// 判断文件是否存在
						fileDir.mkdirs();
					}
					// Restores the capture path from DataApplication when this field is empty.
					if ("".equals(photographpath)) {
						photographpath = DataApplication.photographpath;
					}

					startPhotoZoom(Uri.fromFile(new File(photographpath)));

					sheariamgepath = avatorpath + "qmimage"
							+ new Date().getTime() + ".jpg"; // 将图片文件命名
					DataApplication.sheariamgepath = sheariamgepath;

					ImageUtil.getimage(photographpath, sheariamgepath,
							avatorpath);
				}
				break;
			// The crop result is used only if it has data and storage is mounted, since
			// getImageToView writes to external storage.
			case RESULT_REQUEST_CODE: // 图片剪切后的图片数据处理
				if (data != null) {
					if (state.equals(Environment.MEDIA_MOUNTED)) {
						getImageToView(data);
					}
				}
				break;
			}
		}
		/** 判断选择的是拍照还是从图库中获取图片 */
		if (resultCode == PhotoSelectDialog.CAMERA_CODE) {
			getPhotoByCamere();
		} else if (resultCode == PhotoSelectDialog.ALBUM_CODE) {
			getPhotoFromAlum();
		} else if (resultCode == PhotoSelectDialog.CANCEL_CODE) {
			
		}
	}

	@Override
	public void onClick(View v) {
		// Rows 2 to 4 open UpdateActivity with type "1" for mobile, "2" for work phone and "3" for
		// email, passing the current value as "name".
		switch (v.getId()) {
		case R.id.layout1:
			// 换头像
			//获取图片途径类型
			Intent photointent = new Intent(getApplicationContext(), PhotoSelectDialog.class);
			startActivityForResult(photointent, REQUEST_CODE);
			break;
		case R.id.layout2:
			startActivity(new Intent(PersonalSetActivity.this,
					UpdateActivity.class).putExtra("type", "1").putExtra("name",
					Mobile.getText().toString()));
			break;
		case R.id.layout3:
			startActivity(new Intent(PersonalSetActivity.this,
					UpdateActivity.class).putExtra("type", "2").putExtra("name",
					jobTel.getText().toString()));
			break;
		case R.id.layout4:
			startActivity(new Intent(PersonalSetActivity.this,
					UpdateActivity.class).putExtra("type", "3").putExtra("name",
					Email.getText().toString()));
			break;
		}
	}
}
