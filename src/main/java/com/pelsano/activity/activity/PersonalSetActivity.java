/*
 * Shows the signed-in user's profile from the "userinfo" preferences, opens UpdateActivity to edit
 * mobile, work phone or email, and replaces the avatar. The avatar flow is a permission request,
 * then a two-item dialog, then the camera or gallery, then the system crop action, and finally a
 * local preview and an upload. The photo state is shared across these steps: openCamera and
 * createOriImageFile set imgUriOri and imgPathOri, while cropPhoto and createCropImageFile set
 * imgUriCrop and sheariamgepath. onActivityResult reads these fields later, so each step must run
 * before the result that uses it.
 */
package com.pelsano.activity.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.SharedPreferecesUtil;
import com.dorroro.dialog.DialogUtil;
import com.dorroro.permissions.Permission;
import com.pelsano.activity.R;
import com.pelsano.activity.imageloader.SelectDialog;
import com.pelsano.activity.utils.ImageUtil;
import com.pelsano.activity.utils.MyLogger;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalSetActivity extends TopActivity implements View.OnClickListener {
	TextView UserName;
	TextView RoleName;
	TextView sex;
	TextView UserNum;
	TextView DeptName;
	TextView Duty;
	TextView Mobile;
	TextView jobTel;
	TextView Email;
	ImageView HeatSrc;

	LinearLayout layout1, layout2, layout3, layout4;

	SharedPreferences.Editor editor;
	SharedPreferences sharedPreferences;
	protected String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
	private int REQUEST_CODE = 99;


	private final String avatorpath = Environment.getExternalStorageDirectory() + "/DCIM/camera/";
	/**
	 * Filled by createCropImageFile with the file the crop activity writes into. While it is still
	 * empty, upload sends no picture part.
	 */
	private String sheariamgepath = ""; // 裁剪后图片缓存路径
	private String photographpath = "";
	public static final int REQUEST_CODE_SELECT = 100;
	private static final int REQUEST_OPEN_CAMERA = 0x11; // 请求码：打开照相机
	private static final int REQUEST_OPEN_GALLERY = 0x22; // 请求码：打开相册
	private static final int REQUEST_CROP_PHOTO = 0x33; // 请求码：裁剪图片

	private Uri imgUriOri;// 原始图片uri
	/**
	 * Static, so it is shared by every instance of this activity. It is also saved in the bundle
	 * so the camera result can still find the file after the activity is recreated.
	 */
	private static String imgPathOri;// 原始图片绝对路径
	private Uri imgUriCrop;// 裁剪图片uri


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_set);
		// The activity may be destroyed while the camera app is in front. Restoring both values
		// lets the REQUEST_OPEN_CAMERA branch scan and crop the right file.
		if (savedInstanceState != null) {
			imgUriOri = savedInstanceState.getParcelable("imgUriOri");
			imgPathOri = savedInstanceState.getString("imgPathOri");
		}
		initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("imgUriOri", imgUriOri);
		outState.putString("imgPathOri", imgPathOri);
	}


	/**
	 * Binds the views and fills the fields that this screen never edits, once. The three editable
	 * fields are filled in onResume instead.
	 */
	public void initData() {
		sharedPreferences = getSharedPreferences("userinfo",
				MODE_PRIVATE);
		editor = sharedPreferences.edit();

		((TextView) this.findViewById(R.id.head_title)).setText(getString(R.string.personal_set));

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
		// The avatar address is the stored image server base followed by the relative path in
		// "HeatSrc". upload overwrites that relative path after the server accepts a new picture.
		String path = SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")
				+ sharedPreferences.getString("HeatSrc", "");
		imageLoader.displayImage(path, HeatSrc);
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		layout4.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// These are re-read on every resume, so values stored while UpdateActivity was in front
		// appear when the user returns.
		Mobile.setText(sharedPreferences.getString("Mobile", ""));
		jobTel.setText(sharedPreferences.getString("jobTel", ""));
		Email.setText(sharedPreferences.getString("Email", ""));
		super.onResume();
	}

	@Override
	public void doBack(View view) {
		finish();
	}

	/**
	 * Posts the cropped file as "HeadPicData" to networkAddr followed by a query carrying the user
	 * id, key and typeVer=1. A reply with Status "0" shows its Message as a toast. A reply with
	 * Status "1" stores the returned heatSrc. Any other status, JSON error or thrown exception is
	 * silently ignored.
	 */
	public void upload() {
		RequestParams params = new RequestParams();
		try {
			if (!sheariamgepath.equals("")) {
				params.put("HeadPicData", new File(sheariamgepath));
				Log.e("=", "=====" + sheariamgepath);
			}

			String url = SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr")
					+ "method=HeadPic&userid="
					+ SharedPreferecesUtil.getString(this, "userinfo", "UserId")
					+ "&key=" + SharedPreferecesUtil.getString(this, "userinfo", "Key") + "&typeVer=1";
			HttpUtil.post(url, params,
					new JsonHttpResponseHandler() {
						@Override
						public void onFailure(Throwable error) {
						}

						@Override
						public void onFinish(String url) {
						}

						@Override
						public void onStart(String url) {
						}

						@Override
						public void onSuccess(JSONObject jsonobject) {
							try {
								if ("0"
										.equals(jsonobject.getString("Status"))) {
									showToast(jsonobject
											.getString("Message"));
								} else if ("1".equals(jsonobject
										.getString("Status"))) {
									// commit writes synchronously, so the next time initData
									// builds the avatar address it uses the new path.
									editor.putString("HeatSrc",
											jsonobject.getString("heatSrc"));
									editor.commit();
									Log.e("==", "成功");
								}
							} catch (JSONException e) {
							}
						}
					});

		} catch (Exception e) {
		}
	}

	/**
	 * 使文件能被其他应用显示处理
	 *
	 * @param filePath
	 */
	private void addPicToGallery(String filePath) {
		// Asks the media scanner to index the file at filePath, so gallery apps can list it.
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File outFile = new File(filePath);
		Uri outUri = Uri.fromFile(outFile);
		mediaScanIntent.setData(outUri);
		sendBroadcast(mediaScanIntent);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MyLogger.showloge("requestCode=" + requestCode + "=resultCode=" + resultCode);
		// Cancelled or failed results fall through without any action.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_OPEN_CAMERA:// 打开照相机返回
					// The camera wrote the photo to imgPathOri through EXTRA_OUTPUT, so nothing is
					// read from data here. The saved original URI goes straight into cropping.
					addPicToGallery(imgPathOri);// 将照片放置到系统库中
					cropPhoto(imgUriOri);

					MyLogger.showloge("openCameraResult_imgPathOri:" + imgPathOri);
					MyLogger.showloge("openCameraResult_imgUriOri:" + imgUriOri.toString());
					break;
				case REQUEST_OPEN_GALLERY:// 打开图库
					if (data == null) {
						return;
					}
					Uri imgUriSel = data.getData();
					// Before Android 7.0 the picked URI is passed to the crop app as is. From 7.0
					// on it is resolved to a file path by ImageUtil.formatUri and re-wrapped as
					// this app's FileProvider URI.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
						cropPhoto(imgUriSel);
					} else {// 适配7.0
						String imgPathSel = ImageUtil.formatUri(this, imgUriSel);
						Uri img_sel_uri = FileProvider.getUriForFile(this, getPackageName() + ".FileProvider",
								new File(imgPathSel));// 获取所选图片uri
						cropPhoto(img_sel_uri);

						MyLogger.showloge("Kit_sel_path:" + imgPathSel);
						MyLogger.showloge("Kit_sel_uri:" + Uri.fromFile(new File(imgPathSel)));
					}
					MyLogger.showloge("openGalleryResult_imgUriSel:" + imgUriSel);

					break;
				// The crop app has written into sheariamgepath. That file is scanned and
				// previewed, the URI grants are revoked, and only then is the file uploaded.
				case REQUEST_CROP_PHOTO:// 裁剪图片返回
					addPicToGallery(sheariamgepath);// 将照片放置到系统库中
					ImageUtil.imageViewSetPic(HeatSrc, sheariamgepath); // 显示裁剪后的图片
					// 撤销裁剪过程中授予的uri读写权限
					revokeUriPermission(imgUriCrop, Intent.FLAG_GRANT_READ_URI_PERMISSION |
							Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					MyLogger.showloge("cropPhotoResult_imgPathCrop:" + sheariamgepath);
					MyLogger.showloge("cropPhotoResult_imgUriCrop:" + imgUriCrop.toString());

					upload();
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout1:
				// requestTakePhoto is inherited and emits a Permission. A granted result opens the
				// camera/gallery chooser; otherwise an explanatory dialog is shown.
				requestTakePhoto().subscribe(new Consumer<Permission>() {
					@Override
					public void accept(Permission permission) throws Exception {
						if (permission.granted) {
							showDialog();

						} else {
							DialogUtil.showPermissionDeniedDialog(PersonalSetActivity.this, "拍照|文件存储");
						}
					}
				});

				break;
			// layout2, layout3 and layout4 each open UpdateActivity with type "1", "2" and "3"
			// respectively, passing the field's current text as "name".
			case R.id.layout2:
				startActivity(new Intent(PersonalSetActivity.this,
						UpdateActivity.class).putExtra("type", "1").putExtra(
						"name", Mobile.getText().toString()));
				break;
			case R.id.layout3:
				startActivity(new Intent(PersonalSetActivity.this,
						UpdateActivity.class).putExtra("type", "2").putExtra(
						"name", jobTel.getText().toString()));
				break;
			case R.id.layout4:
				startActivity(new Intent(PersonalSetActivity.this,
						UpdateActivity.class).putExtra("type", "3").putExtra(
						"name", Email.getText().toString()));
				break;

			default:
				break;
		}
	}


	/**
	 * Shows the dialog only while the activity is not finishing, but returns the created dialog in
	 * either case.
	 */
	private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
		SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names);
		if (!this.isFinishing()) {
			dialog.show();
		}
		return dialog;
	}


	private void showDialog() {
		List<String> names = new ArrayList<String>();
		names.add("打开照相机");
		names.add("从手机相册获取");
		showDialog(new SelectDialog.SelectDialogListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long d) {
				// Positions follow the order of names: 0 is the camera and 1 is the gallery.
				switch (position) {
					case 0:// 拍照
						openCamera();
						break;
					case 1:// 从相册获取照片
						openGallery();
						break;
				}
			}
		}, names);
	}


	/**
	 * 打开照相机
	 */
	private void openCamera() {
		Intent takePhotoIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		// If the file cannot be created, the camera is not started and the click does nothing
		// visible.
		File imageFile = null;
		try {
			imageFile = createOriImageFile();// 创建图片文件
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (imageFile != null) {// 创建成功执行下一步
			// From Android 7.0 a content URI from the FileProvider is used. Its authority is the
			// package name plus ".FileProvider", which must match the provider declared for the
			// app.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {// 适配7.0
				imgUriOri = Uri.fromFile(imageFile);// 获取拍摄原始图片uri
			} else {
				imgUriOri = FileProvider.getUriForFile(this, getPackageName() + ".FileProvider", imageFile);// 获取拍摄原始图片uri
			}

			// These grants let the camera app write through the content URI into this app's
			// private pictures folder.
			takePhotoIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUriOri);
			startActivityForResult(takePhotoIntent, REQUEST_OPEN_CAMERA);// 开启相机
			MyLogger.showloge("openCamera_imgPathOri:" + imgPathOri);
			MyLogger.showloge("openCamera_imgUriOri:" + imgUriOri.toString());
		}
	}

	/**
	 * 打开相册
	 */
	private void openGallery() {
		Intent openAlbumIntent = new Intent();
		// Below 4.4 ACTION_GET_CONTENT is used; from 4.4 on ACTION_OPEN_DOCUMENT is used. Both are
		// limited to image types.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {// 适配4.4以下
			openAlbumIntent.setAction(Intent.ACTION_GET_CONTENT);
		} else {// 适配4.4及以上
			openAlbumIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
		}

		openAlbumIntent.setType("image/*");
		startActivityForResult(openAlbumIntent, REQUEST_OPEN_GALLERY);
	}


	/**
	 * 裁剪图片
	 *
	 * @param uri
	 */
	public void cropPhoto(Uri uri) {
		// Each call creates a new output file and requests a square 1:1 crop scaled to 300 by 300
		// pixels. return-data is false, so the result is written to imgUriCrop instead of being
		// returned as a bitmap in the result intent.
		Intent intent = new Intent("com.android.camera.action.CROP");// 裁切图片的Action

		File imageFile = null;
		try {
			imageFile = createCropImageFile();// 创建图片文件
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (imageFile != null) {// 创建成功执行下一步
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {// 适配7.0
				imgUriCrop = Uri.fromFile(imageFile);// 获取裁剪图片uri
			} else {
				imgUriCrop = FileProvider.getUriForFile(this, getPackageName() + ".FileProvider", imageFile);// 获取裁剪图片uri
				// Grant flags apply to URIs in the intent's data and ClipData. Adding the output
				// URI as ClipData lets the crop app write to it as well as read the source.
				intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, imgUriCrop));
			}
			intent.setDataAndType(uri, "image/*");// 设置所要截取的图片路径，及图片类型
			intent.putExtra("crop", true);

			intent.putExtra("aspectX", 1);// 设置截取框的宽高比例
			intent.putExtra("aspectY", 1);

			intent.putExtra("outputX", 300);// 设置截取图片的宽高
			intent.putExtra("outputY", 300);

			intent.putExtra("return-data", false);// 设置是否需要bitmap返回
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUriCrop);// 把图片保存至指定路径
			// setFlags replaces any flags set earlier on this intent, leaving only the read and
			// write grants.
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			startActivityForResult(intent, REQUEST_CROP_PHOTO);// 执行截取
			MyLogger.showloge("cropPhoto_imgPathCrop:" + sheariamgepath.toString());
			MyLogger.showloge("cropPhoto_imgUriCrop:" + imgUriCrop.toString());
		}
	}


	/**
	 * 创建拍照原始图片文件
	 */
	private File createOriImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		// The name is "HomePic_" plus a timestamp precise to the second. createTempFile appends
		// its own unique digits, so two photos taken in the same second still get separate files.
		String imageFileName = "HomePic_" + timeStamp;
		File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/OriPicture");
		if (!file.exists()) {
			file.mkdirs();
		}

		// 原始图片放置在Pictures/OriPicture目录下
		File image = File.createTempFile(imageFileName,   /* prefix */
				".jpg",         /* suffix */
				file      /* directory */);

		// This side effect is what openCamera and the camera result rely on to locate the photo.
		// createTempFile has already created the file, empty, at this point.
		imgPathOri = image.getAbsolutePath();

		// 若要放置在相册中显示，需通过addPicToGallery(String filePath)
		return image;
	}

	/**
	 * Works like createOriImageFile, but uses the CropPicture folder and records the path in
	 * sheariamgepath for display and upload.
	 */
	private File createCropImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "HomePic_" + timeStamp;
		File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/CropPicture");
		if (!file.exists()) {
			file.mkdirs();
		}

		// 裁剪图片放置在Pictures/CropPicture目录下
		File image = File.createTempFile(imageFileName,         /* prefix */
				".jpg",         /* suffix */
				file     /* directory */);

		// Set before the crop intent starts, so the crop result and upload read this path rather
		// than anything from the result intent.
		sheariamgepath = image.getAbsolutePath();

		// 若要放置在相册中显示，需通过addPicToGallery(String filePath)
		return image;
	}


}
