/*
 * Base activity that screens extend for shared setup and helpers. onCreate colours the status bar
 * and, only when a subclass opts in through isInitNetworkLister, registers a connectivity
 * receiver. setContentView(int) inflates the layout itself so setBar can pad it below the status
 * bar. Location runs in sequence: requestLocation asks for permission, initMapLocation starts an
 * AMap client with this activity as its listener, and onLocationChanged writes the result into
 * static DataApplication fields and the optional addr view. The client is destroyed in onPause and
 * onDestroy, and the receiver is unregistered in onDestroy.
 */
package com.dorroro.base;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.abs.kit.KitLog;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.image.ImageLoader;
import com.bumptech.glide.Glide;
import com.dorroro.dialog.DialogUtil;
import com.dorroro.dialog.SelfHintDialog;
import com.dorroro.dialog.SelfLoadingDialog;
import com.dorroro.permissions.Permission;
import com.dorroro.permissions.RxPermissions;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.DataApplication;
import com.pelsano.activity.utils.MyLogger;
import com.pelsano.activity.utils.NetUtil;
import com.pelsano.activity.utils.StatusBarUtil;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

/**
 * Abstract, so each screen subclasses it. It is itself the AMapLocationListener that
 * initMapLocation registers, so fixes arrive in onLocationChanged.
 */
public abstract class MpBaseUI extends AppCompatActivity  implements AMapLocationListener {

    /**
     * Public, taking a View, so a layout's onClick attribute can point at it; it only finishes the
     * activity.
     */
    public void doBack(View v) {
        finish();
    }
    /**
     * Read only through getProgressMessage; showProgressDialog overwrites it when given a non-null
     * message.
     */
    private String mProgressMessage = "数据加载中...";


    /**
     * Static, so every subclass instance shares one loader.
     */
    protected static ImageLoader imageLoader = ImageLoader.getInstance();
    public LayoutInflater mInflater;
    /**
     * Created lazily by the first showProgressDialog call and reused after that.
     */
    protected SelfLoadingDialog loadingDialog;
    /**
     * Set only when setContentView(int) inflates successfully; stays null if the fallback path is
     * taken.
     */
    protected View content;
    /**
     * Subclasses assign this if they want it; onLocationChanged fills it with the resolved address
     * and skips it while null.
     */
    protected TextView addr;

  /**
   * 定位类
   * */
  public AMapLocationClient mLocationClient = null;
  // 定位的参数设置
  public AMapLocationClientOption mLocationOption = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = LayoutInflater.from(this);
        StatusBarUtil.immersive(this, Color.parseColor("#18b4ed"));
        // isInitNetworkLister returns false here, so the receiver is registered only when a
        // subclass overrides it to return true.
        if(isInitNetworkLister()){
            isInitNetwork();
        }
    }
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }
    @Override
    public void setContentView(int layoutResID) {
        try {
            // Inflating by hand lets setBar pad the root before it is attached. On any exception
            // the framework inflates the layout instead, with no padding.
            content = LayoutInflater.from(this).inflate(layoutResID, null);
            setBar(content);
            setContentView(content);
        }catch (Exception e){
            super.setContentView(layoutResID);
        }
    }

    /**
     * Above API 22, CALL_PHONE must be granted at runtime. RxPermissions emits true only on grant;
     * otherwise a denied-permission dialog names the missing right.
     */
    public void clickCallPhone(final String mobile){
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            new RxPermissions(this).request(Manifest.permission.CALL_PHONE)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(@NonNull Boolean aBoolean) throws Exception {
                            if (aBoolean) {
                                callPhone(mobile);
                            } else {
                                DialogUtil.showPermissionDeniedDialog(MpBaseUI.this, "拨打电话权限");
                            }
                        }
                    });
        }else{
            // 低版本在安装时已授予权限
            callPhone(mobile);
        }
    }

    /**
     * A null number is ignored. The permission is checked again, so without it nothing happens and
     * no error is shown. For "123" the intent URI is "tel:123".
     */
    private void callPhone(String mobile){
        if(mobile==null){
            return;
        }
        String uri = "tel:" + mobile;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            Intent it = new Intent(Intent.ACTION_CALL);
            it.setData(Uri.parse(uri));
            startActivity(it);
        }
    }
     /**
      * sing is a format string and user fills its placeholder. The first occurrence of user is
      * then coloured red and bolded. Example: "Hi %s!" with "Li" gives "Hi Li!", start 3, span 3
      * to 5. If user also occurs earlier in the literal text, that earlier match is styled. If it
      * does not occur at all, start is -1 and setSpan throws.
      */
     public SpannableStringBuilder getSpannableStringBuilder(String sing, String user) {
         String say = String.format(sing, user);
         SpannableStringBuilder builder = new SpannableStringBuilder(say);
         int start = say.indexOf(user);
         ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.red));
         builder.setSpan(redSpan, start, start + user.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
         builder.setSpan(new StyleSpan(Typeface.BOLD),start, start + user.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
         return builder;
     }


    public void showToast(String str){
        Toast.makeText(this,str,Toast.LENGTH_LONG).show();
    }
    /**
     * Resolves the string resource id; concatenating with "" turns the CharSequence into a String.
     */
    public void showToast(int str){
        Toast.makeText(this,""+getResources().getText(str),Toast.LENGTH_LONG).show();
    }

    /**
     * Adds the status bar height to the view's existing top padding, only on KitKat and later.
     * Applying it twice to one view adds the height twice.
     */
    protected void setBar(View view) {
        if (isBindBar()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight, view.getPaddingRight(), view.getPaddingBottom());
            }
        }
    }

    /**
     * Subclasses return false to skip the status bar padding.
     */
    protected boolean isBindBar(){
        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics counts sessions from paired onResume/onPause calls.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Stops location work once the screen is no longer in the foreground.
        if(null != mLocationClient){
          mLocationClient.onDestroy();
        }
    }



    protected boolean isInitNetworkLister(){
        return false;
    }
    /**
     * Hook that is empty here; requestLocation calls it with a message when location permission is
     * denied.
     */
    protected void noLocation(String noAddres){
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver exists only if isInitNetwork ran, so unregistering is guarded.
        if (networkChangeReceiver != null){
            unregisterReceiver(networkChangeReceiver);
        }
        if(mLocationClient != null){
          mLocationClient.onDestroy();
        }
        // Pauses image loads on the application-level Glide request manager.
        Glide.with(getApplicationContext()).pauseRequests();
    }

    /**
     * 多权限请求
     */
    protected Observable<Permission> requestTakePhoto() {
        // requestEachCombined yields one Permission that sums up storage write, storage read and
        // camera; the caller subscribes to act on it.
        return new RxPermissions(this)
                .requestEachCombined(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                );
    }
    protected void requestLocation() {
        // Asks for coarse and fine location together; the Boolean is true only when both are
        // granted.
        new RxPermissions(this)
                .request(Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            initMapLocation();
                        } else {
                            DialogUtil.showPermissionDeniedDialog(MpBaseUI.this, "定位权限");
                            noLocation("无定位权限，无法获取到位置");
                        }
                    }
                });
    }

    /**
     * Builds a client bound to the application context with this activity as its listener. The
     * first startLocation runs with only the sign-in purpose set. The options are then changed and
     * applied, and a second startLocation runs, so the later settings govern the last request.
     */
    private void initMapLocation() {
      KitLog.e("初始化定位");
      // 初始化定位
      mLocationClient = new AMapLocationClient(getApplicationContext());
      // 设置定位回调监听
      mLocationClient.setLocationListener(this);
      // 初始化定位参数
      mLocationOption = new AMapLocationClientOption();

      // 设置定位场景为签到
      mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
      if(null != mLocationClient){
        mLocationClient.setLocationOption(mLocationOption);
        // Stopping before starting restarts any request already running on this client.
        mLocationClient.stopLocation();
        mLocationClient.startLocation();
      }
      // 设置定位模式为高精度模式
      mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
    // 设置是否只定位一次
    mLocationOption.setOnceLocation(true);

    mLocationOption.setOnceLocationLatest(true);
      // 设置是否返回地址信息
      mLocationOption.setNeedAddress(true);
      // 设置网络请求超时时间
      mLocationOption.setHttpTimeOut(2000);
      // 给定位客户端对象设置定位参数
      mLocationClient.setLocationOption(mLocationOption);

      mLocationClient.startLocation();
    }
  @Override
  public void onLocationChanged(AMapLocation aMapLocation) {
    // An error code of 0 means success. Failed or null results are dropped without calling
    // noLocation.
    if(aMapLocation != null && aMapLocation.getErrorCode() == 0){
      // Static application fields, so other screens can read the last fix after this one is gone.
      DataApplication.addrStr = aMapLocation.getAddress();
      DataApplication.lat = aMapLocation.getLatitude();
      DataApplication.lon = aMapLocation.getLongitude();
      MyLogger.showloge("=======onLocationChanged======"+DataApplication.addrStr);
      if(null != addr){
        addr.setText(DataApplication.addrStr);
        MyLogger.showloge(">>>>>>addr>>>>>");
      }
    }
  }
  /**
   * Registers for the connectivity-change broadcast, then reads the current state at once, so
   * netMobile is valid before any broadcast arrives.
   */
  protected void isInitNetwork() {
        intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        networkChangeReceiver = new NetworkChangeReceiver();
        registerReceiver(networkChangeReceiver, intentFilter);
        inspectNet();
    }
    private IntentFilter intentFilter;
    private NetworkChangeReceiver networkChangeReceiver;
    /**
     * State code from NetUtil.getNetWorkState, read by isNetConnect.
     */
    protected int netMobile;
    public boolean inspectNet() {
        this.netMobile = NetUtil.getNetWorkState(this);
        return isNetConnect();
    }
    /**
     * Codes 1 and 0 count as connected; -1 and any other value count as disconnected.
     */
    public boolean isNetConnect() {
        if (netMobile == 1) {
            return true;
        } else if (netMobile == 0) {
            return true;
        } else if (netMobile == -1) {
            return false;
        }
        return false;
    }
    /**
     * Called by the receiver after netMobile is refreshed. Shows a toast only when disconnected,
     * and subclasses may override it.
     */
    protected void networkChange() {
        if (isNetConnect()) {
            return;
        } else {
           Toast.makeText(this, "请检查网络连接", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Inner class, so it writes the enclosing activity's netMobile before calling networkChange.
     */
    class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            netMobile = NetUtil.getNetWorkState(context);
            networkChange();
        }
    }


    public void showProgressDialog() {
      // Passing null keeps the current stored message.
      showProgressDialog(null);
    }
    public void showProgressDialog(String msg) {
      if (msg != null) {
        mProgressMessage = msg;
      }

      // The dialog is built from the context alone; the stored message is not passed to it.
      if (loadingDialog == null) {
        loadingDialog = new SelfLoadingDialog(this);
      }
      loadingDialog.show();
    }
    public void removeProgressDialog() {
      // Does nothing when no dialog was ever shown. cancel also fires any cancel listener before
      // dismissing.
      if (loadingDialog != null) {
        loadingDialog.cancel();
      }
    }
    /**
     * @return 显示等待层的消息
     */
    public String getProgressMessage() {
      return mProgressMessage;
    }
    /**
     * 设置显示等待层的消息
     */
    public void setProgressMessage(String progressMessage) {
      mProgressMessage = progressMessage;
    }

    /**
     * The confirm button runs the given listener. The cancel button only dismisses. AlertDialog
     * buttons close the dialog either way.
     */
    public void showDialog(String title, String msg, DialogInterface.OnClickListener mOkOnClickListener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(msg);
        dialogBuilder.setTitle(title);
        dialogBuilder.setPositiveButton("确认", mOkOnClickListener);
        dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.create().show();
    }
    /**
     * Returns the shown dialog so the caller can dismiss it or reach views inside the custom view.
     */
    public AlertDialog showDialog(String title, View view, DialogInterface.OnClickListener mOkOnClickListener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(title);
        dialogBuilder.setView(view);
        dialogBuilder.setPositiveButton("确认", mOkOnClickListener);
        dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        return alertDialog;
    }

    /**
     * No buttons, so the user closes it with back or by touching outside.
     */
    public AlertDialog showDialog(String title, String msg) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(msg);
        dialogBuilder.setTitle(title);
        dialogBuilder.create();
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        return alertDialog;
    }
    /**
     * One positive button with a caller-chosen label.
     */
    public AlertDialog showDialog(String title, String msg, String btnStr, DialogInterface.OnClickListener mPositiveListener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(msg);
        dialogBuilder.setTitle(title);
        dialogBuilder.setPositiveButton(btnStr, mPositiveListener);
        dialogBuilder.create();
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        return alertDialog;
    }
    public AlertDialog showDialog(String title, View view) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(title);
        dialogBuilder.setView(view);
        dialogBuilder.create();
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        return alertDialog;
    }
    public AlertDialog showDialog(View view) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(view);
        dialogBuilder.create();
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        return alertDialog;
    }
    public AlertDialog showViewDialog(String msg,String btnStr, DialogInterface.OnClickListener mOkOnClickListener) {
        // Uses mInflater, so it requires onCreate to have run first.
        View viewIV = mInflater.inflate(R.layout.dialog_hint_text, null);
        ((TextView)viewIV.findViewById(R.id.msg_text)).setText(msg);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(viewIV);
        dialogBuilder.setPositiveButton(btnStr, mOkOnClickListener);
        dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.create();
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        return alertDialog;
    }

    protected void location() {
        // Checks only the GPS provider; network location being on does not prevent the prompt.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // 判断GPS模块是否开启，如果没有则提示去开启
        if (!gps) {
            SelfHintDialog dialogX = new SelfHintDialog(this);
            dialogX.setTitle("位置管理");
            dialogX.setMessage("检测到未开启GPS定位服务");
            dialogX.setNoOnclickListener("暂不开启", null);
            dialogX.setYesOnclickListener("马上开启", new SelfHintDialog.onYesOnclickListener() {
                @Override
                public void onYesClick() {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Request code 1315 is what a subclass's onActivityResult would match on
                    // return from location settings.
                    startActivityForResult(intent, 1315);
                }
            });
            dialogX.show();
        }
    }
    protected View getEmptyView() {
        // Inflates a fresh view on each call, with no parent.
        return getLayoutInflater().inflate(R.layout.view_empty,null);
    }
}
