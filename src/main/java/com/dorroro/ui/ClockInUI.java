/*
 * Runs the clock-in screen: it matches the user's location or WiFi against a sign address, lets
 * the user attach up to three stamped photos, and posts the sign record to the server. onCreate
 * reads the target address and sign type from the intent and fetches the policy. Each location fix
 * or network reconnect re-runs init, which writes the shown address into the addr view and the
 * shared "address" key. Tapping an empty photo slot records it in indexUpload and opens the
 * camera; the picture is stamped with time, user and address, shrunk, and its final path is stored
 * back into that slot. Confirm posts attesign for type 1 or attebransign for types 2 and 3, and a
 * failed type-1 post may be saved offline.
 */
package com.dorroro.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.abs.kit.KitCheck;
import com.abs.kit.KitLog;
import com.abs.kit.KitSystem;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.bumptech.glide.Glide;
import com.dorroro.UserInfoManager;
import com.dorroro.base.MpBaseUI;
import com.dorroro.bean.ClockBean;
import com.dorroro.bean.CommenBean;
import com.dorroro.bean.SignAddressBean;
import com.dorroro.bean.SysSetBean;
import com.dorroro.bean.Upload;
import com.dorroro.callback.HttpCallback;
import com.dorroro.camera.CameraParaUtil;
import com.dorroro.db.ClockBeanDbManger;
import com.dorroro.dialog.DialogUtil;
import com.dorroro.permissions.Permission;
import com.dorroro.permissions.RxPermissions;
import com.dorroro.utils.BitmapUtils;
import com.dorroro.utils.FileUtils;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.DataApplication;
import com.pelsano.activity.adapter.BaseViewHolder;
import com.pelsano.activity.utils.DateUtil;
import com.pelsano.activity.utils.IMEIUtil;
import com.pelsano.activity.utils.RegexValidateUtil;
import com.pelsano.activity.utils.TimeUtils;
import com.pelsano.activity.utils.WifiUtils;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import io.reactivex.functions.Consumer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The photo slots in signPicAdapter are the only source of the Pic parameters and of the
 * force-photo check, so photo handling and submission share that list.
 */
public class ClockInUI extends MpBaseUI {

    @BindView(R.id.btn_ok)
    Button btnOk;
    @BindView(R.id.Remark)
    EditText Remark;
    @BindView(R.id.close)
    ImageView close;
    @BindView(R.id.clock_sign_rv)
    RecyclerView clockSignRv;
    private SharedPreferences sharedPreferences;
    /**
     * Latest fix from onLocationChanged; init keeps it to measure the distance to aMapModel and as
     * the fallback address text.
     */
    private AMapLocation aMapLocation;
    /**
     * Sign address passed in by the caller; onCreate replaces a missing one with an empty bean
     * whose isUser is false, so later code never has to check for null.
     */
    private SignAddressBean.DataBean aMapModel;
    /**
     * Set by init when the connected WiFi name and MAC both match an entry in aMapModel.WiFiData;
     * attesign then reports a fixed distance and sends the MAC.
     */
    private boolean isWifi = false;
    /**
     * Policy loaded by set(); it stays null until that request succeeds, so btnOk checks for null
     * before reading ForcePhoto.
     */
    private SysSetBean.DataBean sysSetBean = null;
    /**
     * The slot whose photo is in progress: set when an empty slot is tapped, given the raw camera
     * path in onActivityResult, then the compressed path in tiny.
     */
    private Upload indexUpload;
    /**
     * Chooses the request: 1 posts attesign; 2 and 3 post attebransign with SignClass AM or PM.
     */
    private int type = 1;
    private SignPicAdapter signPicAdapter;
    /**
     * Comma-joined photo paths that attesign builds, kept so a failed post can store them in the
     * offline ClockBean.
     */
    private String picturePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.ui_clock_in);
            sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
            addr = findViewById(R.id.addr);

            ButterKnife.bind(this);
            aMapModel = (SignAddressBean.DataBean) getIntent().getSerializableExtra("aMapModel");
            // The intent key "extra:id" carries the sign type; a missing extra falls back to 1,
            // the plain attesign path.
            type = getIntent().getIntExtra("extra:id",1);
            if (aMapModel ==null){
                aMapModel = new SignAddressBean.DataBean();
                aMapModel.isUser = false;
            }
            set();
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            clockSignRv.setLayoutManager(layoutManager);

            signPicAdapter = new SignPicAdapter(this);
            // Only empty slots get this listener, so the upload handed over is always the blank
            // slot that will receive the next photo.
            signPicAdapter.setItemIconOnclick(new ItemIconOnclick() {
                @Override
                public void onClick(Upload upload) {
                    indexUpload = upload;
                    startTakePhoto();
                }
            });
            clockSignRv.setAdapter(signPicAdapter);
        }

        @Override
        protected void onResume() {
            super.onResume();
            // A location request on every resume means returning from the camera also refreshes
            // the fix, and with it the address shown through onLocationChanged and init.
            requestLocation();
        }

        @OnClick(R.id.btn_ok)
        void btnOk() {

            // addr is filled only by init (WiFi match or location), so an empty field means no
            // position is known yet and nothing is sent.
            if (KitCheck.isEmpty(addr.getText().toString())) {
                showToast("未获取到当前地址");
                return;
            }

            // A photo is required if either the sign address or the system policy sets ForcePhoto
            // to "1"; a slot counts once it holds any file path.
            if ("1".equals(aMapModel.ForcePhoto) || (sysSetBean !=null && "1".equals(sysSetBean.ForcePhoto) )) {
                if (!signPicAdapter.isUploadPic()){
                    showToast("请上传打卡照片");
                    return;
                }
            }

            // The button stays disabled until a callback re-enables it or the screen finishes,
            // which blocks double submission while the post is in flight.
            btnOk.setText("提交中...");
            btnOk.setEnabled(false);
            if (type==1){
                attesign();
            }else if (type==2||type==3){
                workSign();
            }

        }

    //获取策略
    private void set() {
        RequestParams params = new RequestParams();
        params.put("method", "ParamSet");
        String mUrl = UserInfoManager.getInstance().requestUrl();
        // A failed policy request leaves sysSetBean null, and the photo rule then rests only on
        // aMapModel.ForcePhoto.
        HttpUtil.get(mUrl, params, new HttpCallback<SysSetBean>() {

            @Override
            public void onSuccess(SysSetBean sysSetBean) {
                try {
                    ClockInUI.this.sysSetBean = sysSetBean.data;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts a type-1 sign. When isUser is true, the coordinates are the sign address's own Lat and
     * Lng rather than the device fix, and Meters carries the distance init measured.
     */
    public void attesign() {
        KitLog.e(aMapModel.isUser + "==" + isWifi);
        RequestParams params = new RequestParams();
        params.put("Remark", Remark.getText().toString());
        params.put("Longitude", DataApplication.lon + "");
        params.put("latitude", DataApplication.lat + "");
        // The addr text is preferred; DataApplication.addrStr is only the fallback when the field
        // is empty.
        params.put("SignAddr", KitCheck.isEmpty(addr.getText().toString()) ? DataApplication.addrStr : addr.getText().toString());
        params.put("DeviceName", android.os.Build.MODEL);
        params.put("SysVersion", android.os.Build.VERSION.RELEASE);
        params.put("IMEI", IMEIUtil.getIMEI(this));
        params.put("method", "attesign");
        params.put("userid", UserInfoManager.getInstance().userId());
        params.put("Key", UserInfoManager.getInstance().signKey());
        params.put("typeVer", "1");
        params.put("offline", "0");//1-离线打卡
        params.put("SignTime", TimeUtils.strToDateYMS(System.currentTimeMillis() + "", "yyyy-MM-dd  HH:mm:ss"));
        params.put("Meters", "");
        if (aMapModel.isUser) {
            params.put("Longitude", aMapModel.Lng + "");
            params.put("latitude", aMapModel.Lat + "");
            params.put("Meters", aMapModel.distance + "");
            // A WiFi match replaces the measured distance with "5" and adds the MAC, so the server
            // sees a near position even if GPS disagrees.
            if (isWifi) {
                params.put("Meters", "5");
                params.put("WiFiMac", WifiUtils.tryGetWifiMac(this));
            }

        }

        try {
            picturePath = "";
            // Empty slots are skipped without advancing i, so the Pic numbers stay consecutive:
            // filled, empty, filled slots go out as Pic1 and Pic2.
            if (signPicAdapter.getPicList().size()>0){
                int i = 1;
                for (Upload upload:signPicAdapter.getPicList()){
                    if (!RegexValidateUtil.isNull(upload.filePath)){
                        picturePath += upload.filePath +",";
                        params.put("Pic"+i, new File(upload.filePath));
                        i++;
                    }

                }

            }
            KitLog.e(picturePath);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // The enterprise code is appended to the query string rather than placed in params.
        String mUrl = UserInfoManager.getInstance().requestUrl() + "&EnteCode=" + UserInfoManager.getInstance().enteCode();
        HttpUtil.post(mUrl, params, new HttpCallback<CommenBean>() {

            @Override
            public void onSuccess(CommenBean loginBean) {
                setResult(1);
                finish();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);

                // A non-zero errorNo is treated as a transport failure and leads to offline
                // storage; errorNo 0 means the server answered with a message, which is shown
                // instead.
                if (errorNo != 0) {
                    // The stored value is the earliest time the next offline save may happen. With
                    // a save at 10:00 the key holds 10:10, and a retry at 10:05 is refused.
                    long timeLong = KitSystem.getLong("clockTime"+UserInfoManager.getInstance().getSignKey(),0);
                    if (System.currentTimeMillis()<timeLong ){
                        btnOk.setText("确认");
                        btnOk.setEnabled(true);
                        ClockInUI.this.showToast("两次打卡间隔10分钟以上");
                        return;
                    }

                    // The offline record takes the device fix, not the sign address's coordinates,
                    // and an empty fifth field.
                    ClockBean bean = new ClockBean(Remark.getText().toString(),
                            DataApplication.lon + "", DataApplication.lat + "",
                            addr.getText().toString(), "", picturePath, UserInfoManager.getInstance().enteCode());
                    ClockBeanDbManger.getInstance().insertClocknBean(bean);
                    // 10 * 60 * 1000 ms is ten minutes from now, matching the interval in the
                    // message above.
                    KitSystem.putLong("clockTime"+UserInfoManager.getInstance().getSignKey(), System.currentTimeMillis() + 10 * 60 * 1000);

                    setResult(1);
                    finish();
                    showToast("已将打卡信息离线保存在本机");

                } else {
                    btnOk.setText("确认");
                    btnOk.setEnabled(true);
                    showToast(strMsg);
                }
            }
        });

    }

    /**
     * Posts a shift sign for types 2 and 3, using the sign address's AtteAddressId, PostWageId and
     * workType. Unlike attesign, a failure is never saved offline.
     */
    public void workSign() {
        KitLog.e(aMapModel.isUser + "==" + isWifi);
        RequestParams params = new RequestParams();
        params.put("Remark", Remark.getText().toString());// 备注
        params.put("Longitude", DataApplication.lon + "");// 经度
        params.put("latitude", DataApplication.lat + "");// 纬度
        params.put("SignAddr", KitCheck.isEmpty(addr.getText().toString()) ? DataApplication.addrStr : addr.getText().toString());// 签到地址
        params.put("IMEI", IMEIUtil.getIMEI(this));
        params.put("DeviceName", android.os.Build.MODEL);
        params.put("SysVersion", android.os.Build.VERSION.RELEASE);
        params.put("method", "attebransign");
        params.put("userid", UserInfoManager.getInstance().userId());
        params.put("Key", UserInfoManager.getInstance().signKey());
        // Any type other than 2 that reaches here is sent as PM, which in practice is type 3.
        params.put("SignClass", type == 2 ? "AM" : "PM");// AM:上午签到、PM:下午签到
        params.put("AtteAddressId", aMapModel.AtteAddressId);// 考勤地址编号
        params.put("PostWageId", aMapModel.PostWageId);// 岗位编号
        params.put("WorkType", aMapModel.workType);//班次类型
        try {
            if (signPicAdapter.getPicList().size()>0){
                int i = 1;
                for (Upload upload:signPicAdapter.getPicList()){
                    if (!RegexValidateUtil.isNull(upload.filePath)){
                        picturePath = upload.filePath +",";
                        params.put("Pic"+i, new File(upload.filePath));
                        i++;
                    }
                }

            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        String mUrl = UserInfoManager.getInstance().requestUrl() + "&EnteCode=" + UserInfoManager.getInstance().enteCode();
        // The same URL form as attesign; only the method parameter differs on the server side.
        HttpUtil.post(mUrl, params, new HttpCallback<CommenBean>() {

            @Override
            public void onSuccess(CommenBean loginBean) {

                setResult(1);
                finish();

            }

            // Every failure re-enables confirm and shows the server or network message, so the
            // user can simply retry.
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                ClockInUI.this.showToast(strMsg);
                btnOk.setText("确认");
                btnOk.setEnabled(true);
            }
        });
    }


    @Override
    protected boolean isBindBar() {
        return false;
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
        // On reconnect, init refreshes the address and confirm is made clickable again.
        if (isNetConnect()) {
            init();
            btnOk.setEnabled(true);

        }
    }

    private void init() {

        // The GPS address is written first so setCamera has something to stamp; the WiFi or range
        // branches below may overwrite it with a nicer label.
        if (aMapLocation != null) {
            KitSystem.putString("address", aMapLocation.getAddress());
        }

        if (aMapModel != null) {
            // Reset before each check so that leaving the matched WiFi drops the WiFi bonus on the
            // next refresh.
            isWifi = false;
            if (WifiUtils.isWifiEnabled(this)) {
                String wifiName = WifiUtils.getWifiName(this);
                String wifiMac = WifiUtils.tryGetWifiMac(ClockInUI.this);
                // A match needs both name and MAC to be known and equal to one entry; the first
                // matching entry wins and the loop stops.
                if (!RegexValidateUtil.isNull(wifiName) && !RegexValidateUtil.isNull(wifiMac) && aMapModel.WiFiData != null && aMapModel.WiFiData.size() > 0) {
                    for (SignAddressBean.DataBean.WiFiDataBean bean : aMapModel.WiFiData) {
                        KitLog.e(bean.WiFiName);
                        if (wifiName.equals(bean.WiFiName) && wifiMac.equals(bean.WiFiMac)) {
                            aMapModel.wifiName = wifiName;
                            KitSystem.putString("address", aMapModel.Remark + "(" + wifiName + ")");
                            addr.setText(aMapModel.Remark + "(" + wifiName + ")");
                            isWifi = true;
                            break;
                        }

                    }
                }
            }



            // The distance check runs only for a real sign address (isUser) that did not match by
            // WiFi, and only once a fix exists.
            if (!isWifi&&aMapModel.isUser) {
                if(aMapLocation!=null){
                    LatLng p1 = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    LatLng p2 = new LatLng(aMapModel.Lat, aMapModel.Lng);
                    double d = DateUtil.getDistance(p1, p2);
                    KitLog.e("===================d=" + d + "===" + aMapModel.EffeRange);
                    //判断距离是否在范围内
                    if (d <= aMapModel.EffeRange) {
                        // distance is kept only when in range, so attesign's Meters stays at its
                        // last in-range value, or the bean's default.
                        aMapModel.distance = d;
                        this.addr.setText(aMapModel.Remark + "(" + (int) d + "米)");
                        KitSystem.putString("address", aMapModel.Remark + "(" + (int) d + "米)");
                    } else {
                        //不在范围内用gps返回地址
                        addr.setText(aMapLocation.getAddress());
                        KitSystem.putString("address", aMapLocation.getAddress());
                    }
                }
            }

        }
    }

    @OnClick(R.id.close)
    void close() {
        this.finish();
    }

    @OnClick(2131297184)
    public void startTakePhoto() {
        new RxPermissions(this)
                .requestEachCombined(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {// 用户已经同意该权限
                            Intent intent = new Intent(ClockInUI.this, SydCameraUI.class);
                            // The camera screen is asked for quality 70, picture width 1536 and
                            // preview width 1280; request code 1501 is matched again in
                            // onActivityResult.
                            intent.putExtra(CameraParaUtil.picQuality, 70);
                            intent.putExtra(CameraParaUtil.picWidth, 1536);
                            intent.putExtra(CameraParaUtil.previewWidth, 1280);
                            ClockInUI.this.startActivityForResult(intent, 1501);
                        } else {
                            // A denied permission only shows a dialog; the tapped slot stays
                            // empty, so it can be tapped again.
                            DialogUtil.showPermissionDeniedDialog(ClockInUI.this, "拍照|文件存储");
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both cancel and any non-OK result leave indexUpload's slot untouched, so no empty slot
        // is lost.
        if (resultCode == RESULT_CANCELED) {
            KitLog.i("操作取消!");
            return;
        } else if (resultCode != RESULT_OK) {
            KitLog.w("操作失败!");
            return;
        }

        if (requestCode == 1501) {
            // This local picturePath hides the field of the same name; it is the raw camera file,
            // which tiny deletes after compression succeeds.
            String picturePath = data.getStringExtra(CameraParaUtil.picturePath);
            indexUpload.filePath = picturePath;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bm = BitmapFactory.decodeFile(picturePath, options);
            // The dialog is closed in tiny, or in saveMyBitmap on a write error.
            showProgressDialog();

            // Stamping starts here; the chain continues through setCamera, the handler,
            // compressBitmap and tiny, which writes the final path into indexUpload.
            setCamera(bm);


            KitLog.d("onActivityResult bitmap.getByteCount(): " + bm.getByteCount());
            KitLog.d("onActivityResult picturePath: " + picturePath);
            return;
        }
    }

    /**
     * Fills the stamp layout with the photo, current time, weekday, the user's RealName and the
     * saved address, then renders it to a bitmap off the main thread.
     */
    private void setCamera(Bitmap bitmap) {
        final View view = getLayoutInflater().inflate(R.layout.view_camera_preview, null);
        TextView timeHm = view.findViewById(R.id.time_hm);
        TextView timeDate = view.findViewById(R.id.time_date);
        TextView address = view.findViewById(R.id.address);
        TextView user = view.findViewById(R.id.user);
        ImageView showImg = view.findViewById(R.id.show_img);
        final RelativeLayout layout = view.findViewById(R.id.activity_main);

        showImg.setImageBitmap(bitmap);
        timeHm.setText(TimeUtils.getNowTime("HH:mm"));
        timeDate.setText(TimeUtils.getNowTime("yyyy.MM.dd") + "  " + TimeUtils.getDayOfWeek());
        user.setText(sharedPreferences.getString("RealName", ""));
        // Reads the "address" key that init keeps current, falling back to DataApplication.addrStr
        // when it is empty.
        address.setText(KitCheck.isEmpty(KitSystem.getString("address")) ? DataApplication.addrStr : KitSystem.getString("address"));

        // The rendered bitmap goes back through handler with what = 1, so compression runs on the
        // thread the handler belongs to.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = BitmapUtils.convertViewToBitmap(layout);
                Message message = new Message();
                message.what = 1;
                message.obj = bitmap;
                handler.sendMessage(message);

            }
        }).start();
    }

    /**
     * Created as the activity is built, so it handles messages on the main thread. Message 1 is a
     * stamped bitmap from setCamera; message 2 is a file path from saveMyBitmap.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    // 2 * 1024 is the size limit in kilobytes for compressBitmap, so 2048 KB.
                    compressBitmap(bitmap, 2 * 1024);
                    break;

                // Reloads the PNG written by saveMyBitmap at RGB_565 and sends it through the same
                // compression; the name parsed from the path is not used further.
                case 2:
                    String path = (String) msg.obj;
                    String[] pathS = path.split("/");
                    String name = pathS[pathS.length - 1];

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    Bitmap bm = BitmapFactory.decodeFile(path, options);
                    compressBitmap(bm, 2 * 1024);

                    try {
                        // The sydPhoto output is removed only when it resolves to a directory;
                        // errors here are logged and do not stop the flow.
                        File file = FileUtils.getOutputMediaFile(1, "sydPhoto");
                        if (file.exists() && file.isDirectory())
                            file.delete();
                    } catch (Exception e) {
                        KitLog.e("删除图片失败");

                    }
                    break;
            }
        }
    };

    /**
     * Writes mBitmap as a full-quality PNG to DCIM/Camera/<bitName>.png on a worker thread, then
     * hands the path to handler as message 2.
     */
    public void saveMyBitmap(final String bitName, final Bitmap mBitmap) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fOut = null;
                File f = null;
                try {
                    String sdCardDir = Environment.getExternalStorageDirectory().getPath();// 获取根目录
                    f = new File(sdCardDir + "/DCIM/Camera/" + bitName + ".png");
                    f.createNewFile();
                    fOut = new FileOutputStream(f);
                    mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    Message message = Message.obtain();
                    message.what = 2;
                    message.obj = f.getPath();
                    handler.sendMessage(message);
                } catch (IOException e) {
                    e.printStackTrace();
                    // On a write error the progress dialog is closed here, because the chain that
                    // would reach tiny stops.
                    removeProgressDialog();
                } finally {
                    try {
                        if (fOut != null) {
                            fOut.flush();
                            fOut.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * This closes the progress dialog and adds a new empty slot (capped at three). On success it
     * also removes the raw camera file. The raw path must be read from indexUpload before it is
     * replaced by outfile.
     */
    private void tiny(Bitmap bitmap){

        // RGB_565 halves the memory per pixel compared with ARGB_8888; size 100 is the output size
        // target given to Tiny.
        Tiny.FileCompressOptions compressOptions = new Tiny.FileCompressOptions();
        compressOptions.config = Bitmap.Config.RGB_565;
        compressOptions.size = 100f;
        Tiny.getInstance().source(bitmap).asFile().withOptions(compressOptions).compress(new FileCallback() {
            @Override
            public void callback(boolean isSuccess, String outfile, Throwable t) {
                removeProgressDialog();
                // A slot is added whether or not compression worked; on failure indexUpload keeps
                // the raw camera path, which still counts as a photo.
                signPicAdapter.addPic();
                if (isSuccess) {
                    KitLog.e(outfile);

                    try {
                        String path = indexUpload.filePath;
                        File file = new File(path);
                        if (file.isFile() && file.exists())
                            file.delete();
                    } catch (Exception e) {
                        KitLog.e("删除图片失败");

                    }

                    indexUpload.filePath = outfile;
                }
            }
        });
    }


    /**
     * Compresses to JPEG, lowering quality until the result fits in maxSize KB, then decodes it
     * back and passes it to tiny. The returned bitmap is the same one tiny gets.
     */
    private Bitmap compressBitmap(Bitmap bitmap, long maxSize) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The loop re-compresses at 100 before the first drop, so the qualities tried are 100,
        // 100, 90, 80 and so on.
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // 循环判断如果压缩后图片是否大于kb,大于继续压缩
        while (baos.toByteArray().length / 1024 > maxSize) {
            // The stream must be cleared, or each pass would append to the previous bytes and the
            // size could never shrink.
            baos.reset();// 清空baos
            // 这里压缩quality%，把压缩后的数据存放到baos中
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            // Sizes use integer KB. For example, 2,098,000 bytes is 2048 KB, which is not above
            // 2048, so the loop stops.
            quality -= 10;// 每次都减少10
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(
                baos.toByteArray());
        // The JPEG bytes are decoded again, so tiny works on the reduced image rather than the
        // full stamp.
        Bitmap smallBitmap = BitmapFactory.decodeStream(bais, null, null);
        tiny(smallBitmap);
        return smallBitmap;
    }

    /**
     * Keeps up to three Upload slots in a horizontal list. A slot with no filePath shows an add
     * icon that starts the camera; a filled slot shows its image and a delete button.
     */
    private class SignPicAdapter extends RecyclerView.Adapter<BaseViewHolder> {
        private Context context;
        private List<Upload> itemPicList;
        private ItemIconOnclick itemIconOnclick;

        public SignPicAdapter(Context context) {
            this.context = context;
            itemPicList = new ArrayList<>();
            // Starts with one empty slot, so the user always has an add button at first.
            addPic();
        }

        public void setItemIconOnclick(ItemIconOnclick itemIconOnclick){
            this.itemIconOnclick = itemIconOnclick;
        }
        /**
         * Called after every photo. The cap at three means that once the third photo lands, no
         * empty slot remains.
         */
        public void addPic() {
            if (itemPicList.size() < 3)
                itemPicList.add(new Upload());
            notifyDataSetChanged();
        }

        public void remove(final Upload upload, int position) {
            // When all three slots hold photos, deleting any of them first appends an empty slot,
            // so the list keeps an add button. Three photos minus one leaves two photos and one
            // empty slot.
            if (itemPicList.size() == 3 && !RegexValidateUtil.isNull(itemPicList.get(2).filePath))
                itemPicList.add(new Upload());
            if (upload != null)
                itemPicList.remove(upload);
            notifyDataSetChanged();
        }

        public List<Upload> getPicList() {
            return itemPicList;
        }


        @Override
        public void onBindViewHolder(final BaseViewHolder holder, int position) {
            final int i = position;
            final Upload upload = itemPicList.get(i);
            ImageView delView = (ImageView) holder.getView(R.id.item_del);
            ImageView iconView = (ImageView) holder.getView(R.id.item_icon);

            // An empty slot clears isDelete and hides delete, so the only action is the camera
            // callback for this same upload.
            if (RegexValidateUtil.isNull(upload.filePath)) {
                iconView.setImageResource(R.drawable.icon_addpic_unfocused);
                upload.isDelete = false;
                delView.setVisibility(View.GONE);

                // The listener is set only when a callback exists; with none, an empty slot does
                // nothing when tapped.
                if (itemIconOnclick!=null)
                    iconView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            itemIconOnclick.onClick(upload);
                        }
                    });

            } else {
                // Removing the click listener from a filled image keeps the user from retaking
                // into a slot that already holds a file.
                upload.isDelete = true;
                delView.setVisibility(View.VISIBLE);
                Glide.with(context).load(upload.filePath).into(iconView);
                delView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        remove(upload, i);
                    }
                });
                iconView.setOnClickListener(null);
            }
        }

        /**
         * True as soon as any slot holds a path. The raw camera path counts too, which is what
         * btnOk's force-photo check relies on.
         */
        public boolean isUploadPic() {
            if (itemPicList!=null&&itemPicList.size()>0){
                for (Upload upload:itemPicList){
                    if (!RegexValidateUtil.isNull(upload.filePath)){
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows; the constructor always creates the list.
            return itemPicList == null ? 0 : itemPicList.size();
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BaseViewHolder(LayoutInflater.from(context).inflate(R.layout.item_add_topic_pic, parent, false), context);
        }
    }

    /**
     * Lets the activity decide what tapping an empty slot does; onCreate uses it to record the
     * slot in indexUpload and start the camera.
     */
    public interface ItemIconOnclick{
        void onClick(Upload upload);
    }

}
