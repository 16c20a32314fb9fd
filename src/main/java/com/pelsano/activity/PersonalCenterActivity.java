/*
 * Shows the signed-in user's profile from the "userinfo" preferences, lets the user edit four
 * contact fields and lets them change the avatar. initData fills the views from the preferences.
 * The edit button switches the contact fields into edit mode, and a second press sends them with
 * PersonalInfo. On success PersonalInfo stores them and calls GetPersonalInfo, which refreshes the
 * online count and avatar path. An avatar change goes through PhotoSelectDialog, then the camera
 * or gallery, then the crop screen, getImageToView and upload. The image paths are mirrored in
 * DataApplication statics so that the next step can recover them when the instance field is empty.
 */
package com.pelsano.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import com.pelsano.utils.ImageUtil;
import com.pelsano.view.PhotoSelectDialog;
import com.pelsano.view.PullListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 * 
 */
public class PersonalCenterActivity extends TopActivity implements
		View.OnClickListener {
	SharedPreferences sharedPreferences;
	/**
	 * Shared editor for every preference write in this class; each write is followed by commit().
	 */
	SharedPreferences.Editor editor;
	private View footer;
	private PullListView pullListView;
	private TextView edit_btn;
	/**
	 * True while the contact fields are editable; onClick flips it on each press of edit_btn.
	 */
	boolean flag = false;
	private ImageView HeatSrc;//个人头像
	private TextView updatesrc;//更换头像
	private TextView RoleName;
	private TextView RealName;//真实姓名
	private TextView UserNum;//工号
	private TextView UserName;//用户名
	private TextView DeptName;//机构部门
	private TextView sex;//性别
	private TextView Academic;//学历
	private EditText jobTel;//办公电话
	private EditText Email;//邮箱
	private TextView School;//毕业院校
	private TextView Duty;//职务
	private EditText Mobile;//个人手机
	private EditText Profiles;//个人简介
	private TextView OnlineMod;//在线人数
	
	/**
	 * Request code for PhotoSelectDialog; its answer arrives as a result code, which the end of
	 * onActivityResult reads.
	 */
	private int REQUEST_CODE = 99;//请求码
	/* 请求识别码 */
	private static final int IMAGE_REQUEST_CODE = 6;
	private static final int CAMERA_REQUEST_CODE = 7;
	/**
	 * Answer from the crop activity started by startPhotoZoom.
	 */
	private static final int RESULT_REQUEST_CODE = 8;

	// 文件夹名称
	private final String avatorpath = Environment.getExternalStorageDirectory()
			+ "/honaf/avator/";
	/**
	 * An empty value means no avatar file to attach; upload then posts without a file.
	 */
	private String sheariamgepath = "";// 拍照上传图片存放路径
	private String photographpath = "";// 相机拍照档案存放路径

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_center);
		SysApplication.getInstance().addActivity(this);// 加载到Activity栈中管理
		initData();

	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@SuppressLint("InflateParams")
	public void initData() {
		sharedPreferences = getSharedPreferences("userinfo",Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		ImageView back_btn = (ImageView) this.findViewById(R.id.back_btn);
		// This screen has no back navigation, so the header's back button is hidden.
		back_btn.setVisibility(View.GONE);
		edit_btn = (TextView) this.findViewById(R.id.edit_btn);
		TextView head_title = (TextView) this.findViewById(R.id.head_title);
		head_title.setText(this.getString(R.string.text_personal_center));

		pullListView = (PullListView) this.findViewById(R.id.listview);
		// The profile layout is added as a header of an empty list so the whole page can be pulled
		// to refresh.
		footer = getLayoutInflater().inflate(R.layout.personal_middle, null);
		pullListView.addHeaderView(footer);
		pullListView.setAdapter(null);
		pullListView.setonRefreshListener(new TopOnRefreshListener(), true);

		HeatSrc = (ImageView) findViewById(R.id.HeatSrc);
		updatesrc = (TextView) findViewById(R.id.updatesrc);
		// An alpha of 150 out of 255 leaves the "change avatar" label's background partly
		// transparent over the photo.
		updatesrc.getBackground().setAlpha(150);
		
		RoleName = (TextView) findViewById(R.id.RoleName);
		RealName  = (TextView) findViewById(R.id.RealName);
		UserNum = (TextView) findViewById(R.id.UserNum);
		UserName = (TextView) findViewById(R.id.UserName);
		DeptName = (TextView) findViewById(R.id.DeptName);
		sex = (TextView) findViewById(R.id.sex);
		Academic = (TextView) findViewById(R.id.Academic);
		jobTel = (EditText) findViewById(R.id.jobTel);
		Email = (EditText) findViewById(R.id.Email);
		Profiles = (EditText) findViewById(R.id.Profiles);
		School = (TextView) findViewById(R.id.School);
		Duty = (TextView) findViewById(R.id.Duty);
		Mobile = (EditText) findViewById(R.id.Mobile);
		OnlineMod = (TextView) findViewById(R.id.OnlineMod);
		
		edit_btn.setOnClickListener(this);
		HeatSrc.setOnClickListener(this);
		
		OnlineMod.setText(sharedPreferences.getString("OnlineMod", "")+"人在线");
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
		// The avatar URL is the stored server prefix plus the relative HeatSrc path, e.g. "img/" +
		// "u1.png" gives "img/u1.png".
		imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo","imageServerUrl")+sharedPreferences.getString("HeatSrc", ""),HeatSrc);
		
	}
	
	/**
	 * 提交个人信息
	 */
	public void PersonalInfo() {
		// Sends the four editable fields plus the stored user id and key as a GET request.
		RequestParams params = new RequestParams();
		params.put("method", "PersonalInfo");
		params.put("userid", SharedPreferecesUtil.getString(this, "userinfo", "UserId"));
		params.put("Key", SharedPreferecesUtil.getString(this, "userinfo", "Key"));
		params.put("Mobile", Mobile.getText().toString());
		params.put("jobTel", jobTel.getText().toString());
		params.put("Email", Email.getText().toString());
		params.put("Profiles", Profiles.getText().toString());
		
		HttpUtil.get(
				SharedPreferecesUtil.getString(getApplicationContext(),"userinfo", "networkAddr"),
				params, new JsonHttpResponseHandler() {

					@Override
					public void onStart(String url) {
						System.out.println("==="+url);
						showProgressDialog();
					}
					@Override
					public void onSuccess(JSONObject response) {
						try {
							// Only status "1" saves the edits into the preferences; any other
							// status or a JSON error is ignored, leaving the edits on screen but
							// unsaved.
							if ("1".equals(response.getString("Status"))) {
								editor.putString("jobTel", jobTel.getText().toString());
								editor.putString("Mobile", Mobile.getText().toString());
								editor.putString("Email", Email.getText().toString());
								editor.putString("Profiles", Profiles.getText().toString());
								editor.commit();
								// Fetches the server's view again so the online count and avatar
								// follow the saved profile.
								GetPersonalInfo();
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
					}

				});
	}
	
	/**
	 * 获取个人信息
	 */
	public void GetPersonalInfo() {
		RequestParams params = new RequestParams();
		params.put("method", "GetPersonalInfo");
		params.put("userid", SharedPreferecesUtil.getString(this, "userinfo", "UserId"));
		params.put("Key", SharedPreferecesUtil.getString(this, "userinfo", "Key"));
		HttpUtil.get(
				SharedPreferecesUtil.getString(getApplicationContext(),"userinfo", "networkAddr"),
				params, new JsonHttpResponseHandler() {

					@Override
					public void onStart(String url) {
						System.out.println("==="+url);
					}
					@Override
					public void onSuccess(JSONObject response) {
						try {
							if ("1".equals(response.getString("Status"))) {
								// Only the online count and the avatar path are refreshed; other
								// profile fields keep their stored values.
								editor.putString("OnlineMod", response.getString("OnlineMod"));
								editor.putString("HeatSrc", response.getString("HeatSrc"));
								editor.commit();
								OnlineMod.setText(sharedPreferences.getString("OnlineMod", "")+"人在线");
								imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo","imageServerUrl")+sharedPreferences.getString("HeatSrc", ""),HeatSrc);
								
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
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_btn://编辑完成
			// A second press ends editing: the fields are locked, their backgrounds removed
			// (resource 0), and the values are submitted.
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
				// First press unlocks the four contact fields and gives them the input background.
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
		case R.id.HeatSrc://更换头像
			Intent photointent = new Intent(PersonalCenterActivity.this,PhotoSelectDialog.class);
			// The chosen source (camera, album or cancel) comes back as the result code handled at
			// the end of onActivityResult.
			startActivityForResult(photointent, REQUEST_CODE);
			break;
		default:
			break;
		}
	}

	/**
	 * 异步刷新
	 */
	private class TopOnRefreshListener implements PullListView.OnRefreshListener {
		@Override
		public void onRefresh() {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						// 约一秒后执行任务
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// The request is only started here; the refresh indicator is closed right
					// away, without waiting for the response.
					GetPersonalInfo();
					pullListView.onRefreshComplete();
				}
			}.execute();
		}
	}
	
	/**
	 * 上传头像
	 */
	public void upload() {
		RequestParams params = new RequestParams();
		try {
			// The cropped avatar file is attached only when a path has been set.
			if (!"".equals(sheariamgepath)) {
				params.put("HeadPicData", new File(sheariamgepath));
				Log.e("=", "====="+sheariamgepath);
			}

			// The query string is appended straight onto networkAddr, so that address must already
			// end in "?" or "&". For example, "x?" becomes "x?method=HeadPic&userid=…".
			String surl = SharedPreferecesUtil.getString(getApplicationContext(),"userinfo", "networkAddr")+"method=HeadPic"+"&userid="
		    +SharedPreferecesUtil.getString(this, "userinfo", "UserId")+"&key="+SharedPreferecesUtil.getString(this, "userinfo", "Key")
		    +"&typeVer=1";
			HttpUtil.post(surl,params, new JsonHttpResponseHandler() {
						@Override
						public void onStart(String url) {
						}
						@Override
						public void onSuccess(JSONObject response) {
							try {
								// Status "0" shows the server's message. Status "1" stores the new
								// avatar path, read from the lower-case "heatSrc" key. The view
								// already shows the cropped bitmap, so it is not reloaded.
								if ("0".equals(response.getString("Status"))) {
									showToast(response.getString("Message"));
								} else if ("1".equals(response.getString("Status"))) {
									editor.putString("HeatSrc", response.getString("heatSrc"));
									editor.commit();
									Log.e("==","成功");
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
	
	private void getPhotoFromAlum() {
		Intent intentFromGallery = new Intent();
		intentFromGallery.setType("image/*"); // 设置文件类型
		// Any image type may be picked; the result returns under IMAGE_REQUEST_CODE with the
		// content URI in its data.
		intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
	}

	private void getPhotoByCamere() {
		Intent intentFromCapture = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The output file is only set when external storage is mounted; otherwise the camera
		// starts without EXTRA_OUTPUT.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 创建文件夹
			File fileDir = new File(avatorpath);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			// The millisecond timestamp makes each name unique, e.g. 12345 gives
			// "qmimage12345.jpg" in the avatar folder.
			photographpath = avatorpath + "qmimage" + new Date().getTime()
					+ ".jpg";
			// Kept in DataApplication so CAMERA_REQUEST_CODE handling can recover the path if this
			// field is empty.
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
		// Asks the crop activity for a square 320×320 image. Because return-data is true, the
		// bitmap comes back in the result extras under "data", which getImageToView reads.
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
	 * 设置图片
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			// The bitmap from the crop result is shown at once and then written to disk for
			// upload.
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);
			HeatSrc.setImageDrawable(drawable);
			// Falls back to the path saved in DataApplication when this instance's field is empty.
			if ("".equals(sheariamgepath)) {
				sheariamgepath = DataApplication.sheariamgepath;
			}
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(sheariamgepath);
				// The file is written in PNG format, whatever its extension.
				photo.compress(Bitmap.CompressFormat.PNG, 90, out);
				// The stream is closed before upload so the file is fully written; the close in
				// finally then does no harm.
				out.close();
				upload();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (Exception e) {
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result skips the image steps; any other result is routed by the request
		// code.
		if (resultCode != RESULT_CANCELED) {
			ContentResolver resolver = getContentResolver();
			String state = Environment.getExternalStorageState();
			switch (requestCode) {
			case IMAGE_REQUEST_CODE: {
				try {
					// The crop screen is launched first; the steps below finish before its result
					// arrives.
					Uri originalUri = data.getData(); // 获得图片的uri
					startPhotoZoom(originalUri);
					MediaStore.Images.Media.getBitmap(resolver,
							originalUri); // 得到bitmap图片
					String[] proj = { MediaStore.Images.Media.DATA };
					// Looks up the file-system path of the picked image through the media DATA
					// column.
					Cursor cursor = managedQuery(originalUri, proj, null,
							null, null);
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(column_index);
					//拍照或从相册选取上传图片压缩之后存放
					sheariamgepath = avatorpath + "qmimage"+new Date().getTime()+ ".jpg";
					DataApplication.sheariamgepath= sheariamgepath;
					ImageUtil.getimage(path, sheariamgepath,
							avatorpath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;
			case CAMERA_REQUEST_CODE: {
				// 相机拍照档案后存放路径
				if (state.equals(Environment.MEDIA_MOUNTED)) {
					// 创建文件夹
					File fileDir = new File(avatorpath);
					if (!fileDir.exists()) {
						fileDir.mkdirs();
					}
					// Falls back to the DataApplication copy when this instance's field is empty.
					if ("".equals(photographpath)) {
						photographpath = DataApplication.photographpath;
					}
					startPhotoZoom(Uri.fromFile(new File(photographpath)));
					sheariamgepath = avatorpath + "qmimage"+new Date().getTime()+ ".jpg";
					DataApplication.sheariamgepath = sheariamgepath;
					// Compresses the photo into a new file, which getImageToView later overwrites
					// with the crop.
					ImageUtil.getimage(photographpath, sheariamgepath, avatorpath);
				}
			}
				break;
			case RESULT_REQUEST_CODE: {
				// A crop with no returned data is ignored, and so is one when storage is not
				// mounted.
				if (data != null) {
					if (state.equals(Environment.MEDIA_MOUNTED)) {
						getImageToView(data);
					}
				}
			}
				break;
			}
		}
		// Handles PhotoSelectDialog's answer. Its result codes do not match RESULT_CANCELED, so
		// they also pass through the switch above, but request code 99 matches no case there. A
		// cancel code does nothing.
		if (resultCode == PhotoSelectDialog.CAMERA_CODE) {
			getPhotoByCamere();
		} else if (resultCode == PhotoSelectDialog.ALBUM_CODE) {
			getPhotoFromAlum();
		} else if (resultCode == PhotoSelectDialog.CANCEL_CODE) {

		}
	}

}
