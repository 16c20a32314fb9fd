/*
 * Shows the signed-in user's profile from values cached in the "userinfo" preferences, lets the
 * user unlock four contact fields and save them to the server, and replaces the avatar through a
 * pick-or-shoot, crop and upload chain. Saving runs PersonalInfo, which on Status "1" runs
 * GetPersonalInfo to refresh the online count and avatar path in both the cache and the views. A
 * pull-down refresh also runs GetPersonalInfo after a one-second delay. Avatar changes flow from
 * onClick to PhotoSelectDialog, then through onActivityResult to the camera or gallery, then crop,
 * getImageToView and upload. The fields sheariamgepath and photographpath carry file paths between
 * these callbacks and are mirrored in DataApplication.
 */
package com.pelsano.activity.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.activity.R;
import com.pelsano.activity.utils.ImageUtil;
import com.pelsano.activity.view.PhotoSelectDialog;
import com.pelsano.activity.view.PullListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCenterActivity extends TopActivity implements
		View.OnClickListener {

	private TextView edit_btn;
	private TextView OnlineMod,updatesrc;
	private EditText Mobile,jobTel,Email,Profiles;
	private TextView Academic,School,Duty,RoleName,RealName,UserNum,UserName,DeptName,sex;
	private ImageView HeatSrc;
	private PullListView pullListView;
	private View footer;
	/**
	 * The editor is shared by the network callbacks; each write is committed and then read back
	 * through sharedPreferences.
	 */
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	/**
	 * True while Mobile, jobTel, Email and Profiles are unlocked for editing; onClick flips it on
	 * every press of edit_btn.
	 */
	boolean flag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_center);
		
		SysApplication.getInstance().addActivity(this);
		// Must come after setContentView, because initData looks up views in the inflated layout.
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void initData() {
		sharedPreferences = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();

		((ImageView) this.findViewById(R.id.back_btn)).setVisibility(View.GONE);
		edit_btn = (TextView) this.findViewById(R.id.edit_btn);

		((TextView) this.findViewById(R.id.head_title))
				.setText(getString(R.string.text_personal_center));

		/*============================== pullListView================================*/
		pullListView = (PullListView) findViewById(R.id.listview);
		// The personal_middle layout is the list's header and holds the profile views that are
		// looked up below.
		footer = getLayoutInflater().inflate(
				R.layout.personal_middle, null);

		pullListView.addHeaderView(footer);//添加头部局
				
		// With a null adapter the list shows only the header; the header is added before
		// setAdapter, the order older list views require.
		pullListView.setAdapter(null);//添加适配器
		
		pullListView.setonRefreshListener(new TopOnRefreshListener(), true);
		
		/*=============================listViewview中头部实例化==================================*/
		HeatSrc=(ImageView) this.findViewById(R.id.HeatSrc);
		updatesrc=(TextView) this.findViewById(R.id.updatesrc);
		// An alpha of 150 out of 255 leaves the background about 59% opaque.
		updatesrc.getBackground().setAlpha(150);
		RoleName=(TextView) this.findViewById(R.id.RoleName);//昵称
		RealName=(TextView) this.findViewById(R.id.RealName);//真实姓名
		UserNum=(TextView) this.findViewById(R.id.UserNum);
		UserName=(TextView) this.findViewById(R.id.UserName);
		DeptName=(TextView) this.findViewById(R.id.DeptName);
		sex=(TextView) this.findViewById(R.id.sex);
		Academic=(TextView) this.findViewById(R.id.Academic);
		jobTel=(EditText) this.findViewById(R.id.jobTel);
		Email=(EditText) this.findViewById(R.id.Email);
		Profiles=(EditText) this.findViewById(R.id.Profiles);
		School=(TextView) this.findViewById(R.id.School);
		Duty=(TextView) this.findViewById(R.id.Duty);
		Mobile=(EditText) this.findViewById(R.id.Mobile);
		OnlineMod=(TextView) this.findViewById(R.id.OnlineMod);
		
		edit_btn.setOnClickListener(this);
		HeatSrc.setOnClickListener(this);
		
		/*====================================获取缓存值=====================================*/
		OnlineMod.setText(sharedPreferences.getString("OnlineMod", "")+"人在线");
		// RoleName is filled from the "RealName" key, so it shows the same text as RealName.
		RoleName.setText(sharedPreferences.getString("RealName", ""));
		RealName.setText(sharedPreferences.getString("RealName", ""));
		UserNum.setText(sharedPreferences.getString("UserNum", ""));
		UserName.setText(sharedPreferences.getString("UserName", ""));
		DeptName.setText(sharedPreferences.getString("DeptName", ""));
		sex.setText(sharedPreferences.getString("sex", ""));
		Academic.setText(sharedPreferences.getString("Academic", ""));
		jobTel.setText(sharedPreferences.getString("jobTel", ""));
		Email.setText(sharedPreferences.getString("Email", ""));
		School.setText(sharedPreferences.getString("School", ""));
		Duty.setText(sharedPreferences.getString("Duty", ""));
		Mobile.setText(sharedPreferences.getString("Mobile", ""));
		Profiles.setText(sharedPreferences.getString("Profiles", ""));
		// The avatar URL is the cached imageServerUrl prefix joined to the cached HeatSrc path; a
		// prefix "P" and a path "x.jpg" give "Px.jpg".
		imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+
				sharedPreferences.getString("HeatSrc", ""), HeatSrc);
	}

	@SuppressWarnings("static-access")
	public void PersonalInfo() {

		RequestParams params = new RequestParams();

		params.put("method", "PersonalInfo");
		params.put("userid",SharedPreferecesUtil.getString(this, "userinfo", "UserId"));
		params.put("Key",SharedPreferecesUtil.getString(this, "userinfo", "Key"));
		// Sends the current text of the four editable fields, together with the cached UserId and
		// Key.
		params.put("Mobile",Mobile.getText().toString());
		params.put("jobTel",jobTel.getText().toString());
		params.put("Email",Email.getText().toString());
		params.put("Profiles",Profiles.getText().toString());
		
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart(String url) {
						System.out.println("===" + url);
						showProgressDialog();
					}

					@Override
					public void onSuccess(JSONObject json) {
						try {
							// Only Status "1" copies the typed values into the cache and
							// refetches. Any other status keeps the old cached values while the
							// typed text stays on screen, and a missing Status key throws into the
							// empty catch.
							if ("1".equals(json.getString("Status"))) {
								editor.putString("jobTel", jobTel.getText().toString());
								editor.putString("Mobile", Mobile.getText().toString());
								editor.putString("Email", Email.getText().toString());
								editor.putString("Profiles", Profiles.getText().toString());
								
								editor.commit();
								GetPersonalInfo();
							}
						} catch (JSONException e) {
							
						}
					}

					// onFinish and onFailure both dismiss the progress dialog shown in onStart.
					public void onFinish(String url) {
						removeProgressDialog();
					}

					public void onFailure(Throwable error) {
						removeProgressDialog();
					}
				});
	}
	
	@SuppressWarnings("static-access")
	public void GetPersonalInfo() {

		RequestParams params = new RequestParams();

		params.put("method", "GetPersonalInfo");
		params.put("userid",SharedPreferecesUtil.getString(this, "userinfo", "UserId"));
		params.put("Key",SharedPreferecesUtil.getString(this, "userinfo", "Key"));
		
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart(String url) {
						System.out.println("===" + url);
					}

					@Override
					public void onSuccess(JSONObject json) {
						try {
							// Only OnlineMod and HeatSrc are taken from the reply; the other
							// profile fields keep their cached values.
							if ("1".equals(json.getString("Status"))) {
								editor.putString("OnlineMod", json.getString("OnlineMod"));
								editor.putString("HeatSrc", json.getString("HeatSrc"));
								
								editor.commit();
								// The views are set from the committed preferences, so they match
								// what is stored.
								OnlineMod.setText(sharedPreferences.getString("OnlineMod", "")+"人在线");
								imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+
										sharedPreferences.getString("HeatSrc", ""), HeatSrc);
							}
						} catch (JSONException e) {
							
						}
					}

					public void onFinish(String url) {
					}

					public void onFailure(Throwable error) {
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_btn:
			// Pressing "完成" (done) locks the fields, clears their background with resource 0, and
			// then submits. The cache changes only if the server accepts the values.
			if (flag) {
				flag = false;
				edit_btn.setText("编辑");
				Mobile.setEnabled(false);
				Mobile.setBackgroundResource(0);
				jobTel.setEnabled(false);
				jobTel.setBackgroundResource(0);
				Email.setEnabled(false);
				Email.setBackgroundResource(0);
				Profiles.setEnabled(false);
				Profiles.setBackgroundResource(0);
				
				PersonalInfo();
			} else {
				// The first press unlocks the fields, gives them an input background, and relabels
				// the button "完成".
				flag = true;
				edit_btn.setText("完成");
				Mobile.setEnabled(true);
				Mobile.setBackgroundResource(R.drawable.qyml_ssk);
				jobTel.setEnabled(true);
				jobTel.setBackgroundResource(R.drawable.qyml_ssk);
				Email.setEnabled(true);
				Email.setBackgroundResource(R.drawable.qyml_ssk);
				Profiles.setEnabled(true);
				Profiles.setBackgroundResource(R.drawable.qyml_ssk);
			}
			break;
		case R.id.HeatSrc:
			// Request code 99 opens PhotoSelectDialog. Its choice comes back as the resultCode,
			// which is checked at the end of onActivityResult.
			startActivityForResult(new Intent(this, PhotoSelectDialog.class), REQUEST_CODE);
			break;
		default:
			break;
		}

	}
	private class TopOnRefreshListener implements PullListView.OnRefreshListener {
		@Override
		public void onRefresh() {
			// The sleep runs off the main thread; onPostExecute then starts GetPersonalInfo on the
			// UI thread and ends the refresh at once, without waiting for the reply.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {

					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {

					GetPersonalInfo();
					pullListView.onRefreshComplete();
				}
			}.execute();
		}
	}

	/**
	 * 上传用户头像
	 */

	@SuppressWarnings("static-access")
	public void upload() {
		RequestParams params = new RequestParams();
		try {

			// The cropped file is attached only once a crop path exists; with an empty path the
			// post carries no file.
			if (!"".equals(sheariamgepath)) {
				File file = new File(sheariamgepath);
				params.put("HeadPicData", file);
				Log.e("=", "====="+sheariamgepath);
			}

			// The query text is appended directly to networkAddr, so networkAddr's own ending must
			// supply any separator.
			String url = SharedPreferecesUtil.getString(getApplicationContext(),
					"userinfo", "networkAddr")
					+ "method=HeadPic&userid="
					+ SharedPreferecesUtil
							.getString(this, "userinfo", "UserId") + "&key="
					+ SharedPreferecesUtil.getString(this, "userinfo", "Key")
					+ "&typeVer=1";
			HttpUtil.post(url, params, new JsonHttpResponseHandler() {

				@Override
				public void onStart(String url) {
		
				}

				@Override
				public void onSuccess(JSONObject json) {
					try {
						// Status "0" shows the server's Message. Status "1" caches the new path
						// from the lowercase "heatSrc" key; the view already shows the cropped
						// bitmap.
						if ("0".equals(json.getString("Status"))) {
							showToast(json.getString("Message"));
						} else if ("1".equals(json.getString("Status"))) {
							
							editor.putString("HeatSrc", json.getString("heatSrc"));
							editor.commit();
							Log.e("==", "成功");
						}
					} catch (JSONException e) {
					}
				}

				public void onFinish(String url) {
				}

				public void onFailure(Throwable error) {

				}

			});
		} catch (Exception e) {
		}

	}

	/**
	 * These codes tell the gallery, camera and crop results apart in onActivityResult and differ
	 * from REQUEST_CODE 99.
	 */
	private static final int IMAGE_REQUEST_CODE = 6;// 从相册中选择
	private static final int CAMERA_REQUEST_CODE = 7;// 拍照
	private static final int RESULT_REQUEST_CODE = 8; // 裁剪
	private int REQUEST_CODE = 99;
	/**
	 * Ends with a slash so that file names can be appended directly.
	 */
	private final String avatorpath = Environment.getExternalStorageDirectory()
			+ "/honaf/avator/";
	/**
	 * Empty until a gallery or camera result sets a crop target.
	 */
	private String sheariamgepath = "";// 图片剪切路径
	private String photographpath = "";// 拍摄路径

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		// A 1:1 aspect ratio with a 320 by 320 output gives a square avatar.
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		// return-data asks for the cropped bitmap in the result's "data" extra, which
		// getImageToView reads.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	private void getPhotoFromAlum() {
		Intent intent = new Intent();
		// 激活系统图库，选择一张图片
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// 开启一个带有返回值的Activity，请求码为IMAGE_REQUEST_CODE
		startActivityForResult(intent, IMAGE_REQUEST_CODE);
	}

	private void getPhotoByCamere() {
		// 利用系统自带的相机应用:拍照
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判读存储卡是否可以用，可用进行存储
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Creates the folder before the camera is asked to write into it.
			File file2 = new File(avatorpath);
			if (!file2.exists()) {
				file2.mkdirs();
			}

			// A time of 123 ms gives avatorpath + "qmimage123.jpg", so each shot gets a new name.
			photographpath = avatorpath + "qmimage" + new Date().getTime()
					+ ".jpg";
			DataApplication.photographpath = photographpath;
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(photographpath)));
		}

		// If storage is not mounted, no EXTRA_OUTPUT is set and photographpath keeps its previous
		// value.
		startActivityForResult(intent, CAMERA_REQUEST_CODE);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		// A crop result without extras changes nothing.
		if (extras != null) {
			Bitmap bmp = (Bitmap) extras.getParcelable("data");
			BitmapDrawable d = new BitmapDrawable(bmp);
			HeatSrc.setImageDrawable(d);
			// Falls back to the path kept in DataApplication when this field is empty.
			if ("".equals(sheariamgepath)) {
				sheariamgepath = DataApplication.sheariamgepath;
			}
			FileOutputStream b = null;
			try {
				b = new FileOutputStream(sheariamgepath);
				bmp.compress(Bitmap.CompressFormat.PNG, 90, b);// 把数据写入文件
				// The stream is closed before upload so the file is fully written when upload
				// reads it; any exception here skips the upload.
				b.close();
				upload();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (b != null) {
					try {
						b.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results skip the switch, but the PhotoSelectDialog checks below still run.
		if (resultCode != RESULT_CANCELED) {
			ContentResolver resolver = getContentResolver();
			String status = Environment.getExternalStorageState();
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				try {
					// Starts the crop on the chosen image, then resolves the image's file path
					// through the DATA column. It makes a new timestamped target path and passes
					// the source, target and folder to ImageUtil.getimage.
					Uri originalUri = data.getData();
					startPhotoZoom(originalUri);
					MediaStore.Images.Media.getBitmap(resolver,
							originalUri);
					Cursor actualimagecursor = managedQuery(originalUri,
							new String[] { MediaStore.Images.ImageColumns.DATA },
							null, null, null);
					int actual_image_column_index = actualimagecursor
							.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
					actualimagecursor.moveToFirst();
					String img_path = actualimagecursor
							.getString(actual_image_column_index);
					sheariamgepath = avatorpath + "qmimage"
							+ new Date().getTime() + ".jpg";
					DataApplication.sheariamgepath = sheariamgepath;
					ImageUtil.getimage(img_path, sheariamgepath, avatorpath);
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case CAMERA_REQUEST_CODE:
				if (status.equals(Environment.MEDIA_MOUNTED)) { // 判断存储卡是否存在
					File file2 = new File(avatorpath);
					if (!file2.exists()) {
						file2.mkdirs();
					}
					// Falls back to DataApplication's copy when the field is empty, then crops the
					// shot file and passes it to ImageUtil.getimage under a new target path.
					if ("".equals(photographpath)) {
						photographpath = DataApplication.photographpath;
					}
					startPhotoZoom(Uri.fromFile(new File(photographpath)));// 拍照之后裁剪

					sheariamgepath = avatorpath + "qmimage"
							+ new Date().getTime() + ".jpg";
					DataApplication.sheariamgepath = sheariamgepath;
					ImageUtil.getimage(photographpath, sheariamgepath,
							avatorpath);

				}
				break;
			case RESULT_REQUEST_CODE:
				// The crop result is saved and uploaded only when data is present and storage is
				// mounted.
				if (data != null) {
					if (status.equals(Environment.MEDIA_MOUNTED)) {
						getImageToView(data);// 存到本地
					}
				}

				break;
			default:
				break;
			}
		}

		// PhotoSelectDialog 通过 resultCode 返回用户的选择
		if (resultCode == PhotoSelectDialog.CAMERA_CODE) {

			// The dialog's choice is matched on resultCode alone, for any requestCode.
			getPhotoByCamere();

		} else if (resultCode == PhotoSelectDialog.ALBUM_CODE) {

			// Opens the gallery; the pick returns under IMAGE_REQUEST_CODE.
			getPhotoFromAlum();

		} else if (resultCode == PhotoSelectDialog.CANCEL_CODE) {

		}
	}
}
