/*
 * Runs an attendance clock-in screen. It shows a clock refreshed every second, loads the user's
 * clock records from the server, and checks whether the device is inside a configured sign-in
 * place. A TimeThread posts to mHandler once a second, and mHandler redraws the date text.
 * onCreate starts location and then initData, which requests the record list; upSign sends locally
 * stored offline records only after that list loads successfully. Each accepted location fix
 * either fetches the sign-in places once through signAddress or re-runs initAddressInfo on the
 * cached signAddressBean, which matches a place by WiFi name and MAC or by distance and keeps the
 * match in signDataBean for the clock-in screen and the map.
 */
package com.dorroro.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.abs.kit.KitCheck;
import com.abs.kit.KitLog;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.dorroro.UserInfoManager;
import com.dorroro.adapter.AtteClockListAdapter;
import com.dorroro.base.MpBaseUI;
import com.dorroro.bean.ClockBean;
import com.dorroro.bean.ClockListBean;
import com.dorroro.bean.CommenBean;
import com.dorroro.bean.SignAddressBean;
import com.dorroro.callback.HttpCallback;
import com.dorroro.db.ClockBeanDbManger;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.AMapActivity;
import com.pelsano.activity.activity.DataApplication;
import com.pelsano.activity.activity.SysApplication;
import com.pelsano.activity.utils.ClockPopWindow;
import com.pelsano.activity.utils.DateUtil;
import com.pelsano.activity.utils.IMEIUtil;
import com.pelsano.activity.utils.RegexValidateUtil;
import com.pelsano.activity.utils.TimeUtils;
import com.pelsano.activity.utils.WifiUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AtteClockUI extends MpBaseUI implements View.OnClickListener {

    /**
     * The what value TimeThread sends and mHandler matches to redraw the date; onDestroy also
     * removes queued messages of this kind.
     */
    private static final int msgKey1 = 1;
    private TimeThread timeThread;
    private View footer;
    /**
     * Number of offline records uploaded successfully in the current upSign batch; it is atomic
     * because every upload callback increments it.
     */
    private AtomicInteger counter;
    private TextView addressHint;
    ListView listview;
    private AtteClockListAdapter listAdapter;
    private List<ClockListBean.DataBean> dataBeans;
    SharedPreferences sharedPreferences;
    TextView date;
    Button attclock_btn;
    TextView week;
    ImageView more;
    ImageView tips_image;
    /**
     * Last location fix whose error code was 0, set only in onLocationChanged; it stays null until
     * then, and the address fallbacks check it before use.
     */
    private AMapLocation aMapLocation;
    TextView notNetWork;
    /**
     * Sign-in places returned by the server; it stays null until signAddress succeeds, and that
     * null is what makes onLocationChanged request them again.
     */
    private SignAddressBean signAddressBean;
    /**
     * The place matched by isSign, handed to ClockInUI and AMapActivity; it is assigned only on a
     * match and is not reset when a later check finds none.
     */
    private SignAddressBean.DataBean signDataBean;

    /**
     * Handles the once-a-second tick from TimeThread on the thread that owns this handler, where
     * the TextView may be touched; other message kinds are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgKey1:
                    // Same pattern as the first draw in initData, so the text keeps its form when
                    // the ticks begin.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                    String str = formatter.format(curDate);
                    date.setText(str);
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Size of the batch upSign is sending; it is compared with counter to derive the failure
     * count.
     */
    private int totalNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atteclock1);
        SysApplication.getInstance().addActivity(this);
        // Created before initData, because initData ends in attesignlist, whose success path calls
        // upSign, which resets and reads this counter.
        counter = new AtomicInteger(0);
        // location() starts before initData, so a callback such as noLocation may run while addr
        // is still unassigned.
        location();
        initData();
    }

    @Override
    protected void noLocation(String addres) {
        super.noLocation(addres);
        // addr is looked up only in initData, which runs after location(), so it can still be null
        // here.
        if (addr != null) {
            addr.setText(addres);
        }
    }

    /**
     * Binds the views, starts the clock and starts the record request; every findViewById depends
     * on setContentView having run first.
     */
    public void initData() {
        dataBeans = new ArrayList<>();
        sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        TextView titleBest = (TextView) findViewById(R.id.head_title);
        titleBest.setText("考勤打卡");
        tips_image = (ImageView) findViewById(R.id.tips_image);
        more = (ImageView) findViewById(R.id.more);
        date = (TextView) findViewById(R.id.date);
        week = (TextView) findViewById(R.id.week);
        addr = (TextView) findViewById(R.id.addr);
        addressHint = (TextView) findViewById(R.id.address_hint);
        notNetWork = (TextView) findViewById(R.id.not_network_hint);
        week.setText(TimeUtils.getDayOfWeek());
        // Drawn at once because TimeThread sleeps a full second before its first tick.
        CharSequence systemTime2 = DateFormat.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
        date.setText(systemTime2);

        timeThread = new TimeThread();
        timeThread.start();
        // The load footer serves as a loading row under the list; the finish callbacks of
        // attesignlist and signAddress remove it.
        footer = getLayoutInflater().inflate(R.layout.load, null);
        listview = (ListView) findViewById(R.id.listview);
        listview.addFooterView(footer);

        attclock_btn = (Button) findViewById(R.id.attclock_btn);
        // Kept hidden until signAddress finishes, with or without success, so the clock-in screen
        // is not opened before the place check has had a chance to set signDataBean.
        attclock_btn.setVisibility(View.INVISIBLE);
        attclock_btn.setOnClickListener(this);
        listAdapter = new AtteClockListAdapter(this);
        listview.setAdapter(listAdapter);
        more.setOnClickListener(this);
        attesignlist();

    }

    /**
     * 请求打卡记录的接口
     */
    public void attesignlist() {
        // Fetches the clock records with the stored user id and key. On success it replaces the
        // rows and then starts the offline upload, so the upload never runs when this request
        // fails.
        RequestParams requestParams = new RequestParams();
        requestParams.put("method", "attesignlist");
        requestParams.put("userid", sharedPreferences.getString("UserId", ""));
        requestParams.put("Key", sharedPreferences.getString("Key", ""));
        requestParams.put("typeVer", "1");
        HttpUtil.get(UserInfoManager.getInstance().requestUrl(), requestParams, new HttpCallback<ClockListBean>() {
            @Override
            public void onSuccess(ClockListBean clockListBean) {
                if (clockListBean != null) {
                    if (clockListBean.Data != null) {
                        // Cleared and refilled rather than appended, so a reload after returning
                        // from ClockInUI does not duplicate rows.
                        dataBeans.clear();
                        dataBeans.addAll(clockListBean.Data);
                        listAdapter.setClockListBeans(dataBeans);
                    }
                }
                upSign();
            }

            @Override
            public void onFailure(int error_code, String failMsg) {
                super.onFailure(error_code, failMsg);
                showToast(failMsg);
            }

            @Override
            public void onFinish(String url) {
                // Runs after success or failure. It drops the loading footer and shows the
                // empty-state image when the adapter holds no rows, for example after a failed
                // first load.
                super.onFinish(url);
                listview.removeFooterView(footer);
                listAdapter.notifyDataSetChanged();
                if (listAdapter.getListBeans().size() == 0) {
                    tips_image.setVisibility(View.VISIBLE);
                    listview.setVisibility(View.GONE);

                } else {
                    tips_image.setVisibility(View.GONE);
                    listview.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * 签到地址
     */
    public void signAddress(final AMapLocation aMapLocation) {
        // Requests the user's sign-in places by SignId. The location parameter is used only on
        // failure to show the raw address; the success path reads the aMapLocation field through
        // initAddressInfo.
        RequestParams requestParams = new RequestParams();
        requestParams.put("method", "SignAddressNew");
        requestParams.put("userid", sharedPreferences.getString("UserId", ""));
        requestParams.put("Key", sharedPreferences.getString("Key", ""));
        requestParams.put("SignId", sharedPreferences.getString("SignId", ""));
        requestParams.put("typeVer", "1");
        HttpUtil.get(UserInfoManager.getInstance().requestUrl(), requestParams, new HttpCallback<SignAddressBean>(this) {
            @Override
            public void onSuccess(SignAddressBean signAddressBean) {
                attclock_btn.setText("立即签到");
                // Stored before initAddressInfo, which reads the field rather than a parameter.
                AtteClockUI.this.signAddressBean = signAddressBean;
                initAddressInfo();
                if (signDataBean != null) {
                    // The map link is attached only when isSign found a place; with no match the
                    // address text gets no new listener.
                    addr.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(AtteClockUI.this, AMapActivity.class).putExtra("amap", signDataBean));
                        }
                    });
                }
            }

            @Override
            public void onFailure(int error_code, String failMsg) {
                super.onFailure(error_code, failMsg);
                listAdapter.notifyDataSetChanged();
                // Error codes 1001 or -1 switch the hint, banner and button to the offline texts.
                // Code 0 shows the server message and keeps normal sign-in. Other codes only fall
                // back to the raw address. In every branch signAddressBean stays null, so the next
                // location fix calls this request again.
                if (error_code == 1001 || error_code == -1) {
                    if (aMapLocation != null) {
                        addr.setText(aMapLocation.getAddress());
                    }
                    notNetWork.setVisibility(View.VISIBLE);
                    addressHint.setTextColor(Color.parseColor("#ffff00"));
                    addressHint.setText("x 未设置考勤地点，请联系管理员，仍然可正常签到");
                    notNetWork.setText("由于服务器异常，以为您切换离线打卡");
                    attclock_btn.setText("离线打卡");
                } else if (error_code == 0) {
                    showToast(failMsg);
                    attclock_btn.setText("立即签到");
                    if (aMapLocation != null) {
                        addr.setText(aMapLocation.getAddress());
                    }
                    addressHint.setText("x 未设置考勤地点，请联系管理员，仍然可正常签到");
                    addressHint.setTextColor(getResources().getColor(R.color.red));
                } else {
                    listview.removeFooterView(footer);
                    if (aMapLocation != null) {
                        addr.setText(aMapLocation.getAddress());
                    }
                }
            }

            @Override
            public void onFinish(String url) {
                super.onFinish(url);
                // The button is shown whatever the outcome, so signing in stays possible when the
                // place list could not be loaded.
                attclock_btn.setVisibility(View.VISIBLE);
                listview.removeFooterView(footer);
            }
        });
    }

    /**
     * Re-checks the cached places against the current location and network. When no place matches,
     * it overwrites whatever isSign wrote with the raw address and a red "not in range" hint. When
     * the server sent no place list, it shows the "not set" hint instead.
     */
    private void initAddressInfo() {
        if (signAddressBean != null && signAddressBean.Data != null) {
            if (!isSign(signAddressBean.Data)) {
                if (aMapLocation != null) {
                    addr.setText(aMapLocation.getAddress());
                }
                addressHint.setText("x 未进入考勤范围");
                addressHint.setTextColor(getResources().getColor(R.color.red));
            }
        } else {
            if (aMapLocation != null) {
                addr.setText(aMapLocation.getAddress());
            }
            addressHint.setText("x 未设置考勤地点，请联系管理员，仍然可正常签到");
            addressHint.setTextColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * 判断是否可以签到
     */
    private boolean isSign(List<SignAddressBean.DataBean> dataBeans) {
        // Walks the places in order and stops at the first one matched by WiFi or by distance. For
        // each place the WiFi check runs first, and only when the place has WiFi data and WiFi is
        // on; if it fails, the distance check still runs for the same place. An empty list returns
        // false.
        boolean isSign = false;
        if (dataBeans.size() > 0) {
            for (SignAddressBean.DataBean dataBean : dataBeans) {
                if (dataBean.WiFiData != null) {
                    if (WifiUtils.isWifiEnabled(this)) {
                        if (isWifi(dataBean)) {
                            isSign = true;
                            signDataBean = dataBean;
                            break;
                        }
                    }

                }

                if (isAddress(dataBean)) {
                    isSign = true;
                    signDataBean = dataBean;
                    break;
                }
            }
        } else {
            isSign = false;
        }
        return isSign;
    }

    /**
     * WiFi是否可以签到
     */
    private boolean isWifi(SignAddressBean.DataBean dataBean) {
        // Matches only when the current network name and MAC are both non-empty and both equal one
        // entry's WiFiName and WiFiMac; a matching name with a different MAC does not count. On a
        // match it marks the place as used and shows the connected network name.
        boolean isWifi = false;
        String curWifiName = WifiUtils.getWifiName(this);
        String curWifiMac = WifiUtils.tryGetWifiMac(this);
        if (!RegexValidateUtil.isNull(curWifiName) && !RegexValidateUtil.isNull(curWifiMac) && dataBean.WiFiData != null && dataBean.WiFiData.size() > 0) {
            for (SignAddressBean.DataBean.WiFiDataBean wiFiDataBean : dataBean.WiFiData) {
                if (curWifiName.equals(wiFiDataBean.WiFiName) && curWifiMac.equals(wiFiDataBean.WiFiMac)) {
                    isWifi = true;
                    dataBean.isUser = true;
                    dataBean.wifiName = curWifiName;
                    addr.setText("当前连接：" + curWifiName);
                    addressHint.setText("√ 已进入WiFi考勤范围");
                    addressHint.setTextColor(getResources().getColor(R.color.white));
                    break;
                }
            }
        }
        return isWifi;
    }

    /**
     * 地址是否可以签到
     */

    private boolean isAddress(SignAddressBean.DataBean dataBean) {
        // Compares the distance from the current fix to the place with its EffeRange. For example,
        // 80.6 against a range of 100 passes and shows the remark with "(80米)", because the cast
        // truncates. It reads aMapLocation directly, so a fix must already be stored. A miss also
        // writes its label, which stays until a later place matches.
        boolean isAddress = false;
        if (!RegexValidateUtil.isNull(dataBean.Lat + "") && !RegexValidateUtil.isNull(dataBean.Lng + "")) {
            double distance = DateUtil.getDistance(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()), new LatLng(dataBean.Lat, dataBean.Lng));
            KitLog.e(distance + "====" + dataBean.EffeRange);
            if (distance <= dataBean.EffeRange) {
                isAddress = true;
                dataBean.isUser = true;
                addr.setText(dataBean.Remark + "(" + (int) distance + "米)");
                addressHint.setText("√ 已进入考勤范围");
                addressHint.setTextColor(getResources().getColor(R.color.white));
            } else {
                addr.setText(aMapLocation.getAddress());
                dataBean.isUser = false;
                addressHint.setText("x 未进入考勤范围");
                addressHint.setTextColor(getResources().getColor(R.color.red));
            }
        } else {
            isAddress = false;
        }
        return isAddress;
    }


    /**
     * Request code 1 is the one onClick uses for ClockInUI; a result code of 1 from it reloads the
     * records, which also re-runs the offline upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == 1) {
                    attesignlist();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.attclock_btn:
                // signDataBean may be null here when no place matched, and it is passed on as is.
                startActivityForResult(new Intent(this, ClockInUI.class).putExtra("aMapModel", signDataBean), 1);
                break;
            case R.id.more:
                new ClockPopWindow(this).showPopupWindow(more);
                break;
            // For these ids a click only shows a warning when no address is known; otherwise
            // nothing happens.
            case R.id.clockin:
            case R.id.out:
                if (DataApplication.addrStr == null) {
                    showToast("未获取到当前位置");
                    return;
                }
                break;
        }
    }

    /**
     * Loops until interrupted, sleeping one second and then posting a tick. An interrupt during
     * the sleep ends the loop, which is how onDestroy stops it.
     */
    public class TimeThread extends Thread {
        @Override
        public void run() {
            do {
                try {
                    Thread.sleep(1000);
                    Message msg = new Message();
                    msg.what = msgKey1;
                    mHandler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            } while (true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks for a new location each time the screen returns to the foreground, so the range
        // check follows the user's position.
        requestLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timeThread != null) {
            // Stops the ticker thread. Removing the queued ticks keeps one already posted from
            // reaching the handler after destruction.
            timeThread.interrupt();
        }
        mHandler.removeMessages(msgKey1);
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        super.onLocationChanged(aMapLocation);
        // Fixes with a non-zero error code are ignored, so the last good fix stays in use. The
        // place list is fetched only while none is cached; after that each fix just re-runs the
        // local check.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            this.aMapLocation = aMapLocation;
            if (signAddressBean != null) {
                initAddressInfo();
            } else {
                signAddress(aMapLocation);
            }
        }
    }

    @Override
    protected void networkChange() {
        super.networkChange();
        // A network change can alter the connected WiFi, so the check is repeated, but only once
        // both a fix and the place list exist.
        if (aMapLocation != null && signAddressBean != null) {
            initAddressInfo();
        }
    }

    /**
     * Uploads each stored offline record not yet marked as uploaded, one POST per record. All
     * requests are started without waiting on each other, and running totals go into the
     * notNetWork text.
     */
    private void upSign() {
        String key = UserInfoManager.getInstance().getSignKey();
        // Only offline records saved under the current sign key and not yet uploaded ("2") are sent.
        final List<ClockBean> beans = ClockBeanDbManger.getInstance().query(ClockBean.USER_KEY + "=? and " + ClockBean.UP_RESULT + "!=?", new String[]{key, "2"});
        if (beans != null && beans.size() > 0) {
            // Set before any request is sent, so both callbacks compare against the full batch
            // size; the successes are counted afresh for each batch.
            totalNum = beans.size();
            counter.set(0);
            for (final ClockBean bean : beans) {
                RequestParams requestParams = new RequestParams();
                requestParams.put("Remark", bean.getRemark());
                requestParams.put("Longitude", bean.getLongitude());
                requestParams.put("latitude", bean.getLatitude());
                requestParams.put("SignAddr", bean.getSignAddr());
                requestParams.put("IMEI", IMEIUtil.getIMEI(this));
                requestParams.put("method", "attesign");
                requestParams.put("userid", UserInfoManager.getInstance().userId());
                requestParams.put("Key", UserInfoManager.getInstance().signKey());
                requestParams.put("typeVer", "1");
                requestParams.put("offline", "1");
                requestParams.put("SignTime", TimeUtils.strToDateYMS(bean.getSignTime(), "yyyy-MM-dd  HH:mm:ss"));
                try {
                    if (!RegexValidateUtil.isNull(bean.getPath())) {
                        String[] s = bean.getPath().split(",");
                        // Picture fields are numbered by position in the comma list, not by the
                        // files actually sent; for paths "a,b,c" with b missing, Pic1 and Pic3 are
                        // sent.
                        int a = 1;
                        for (String picUrl : s) {
                            KitLog.e(picUrl);
                            File file = new File(picUrl);
                            if (file.exists()) {
                                requestParams.put("Pic" + a, file);
                            }
                            a++;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String entecode;
                // A non-empty FailReason stored with the record is sent as EnteCode in the URL in
                // place of the user's current code.
                if (KitCheck.isEmpty(bean.getFailReason())) {
                    entecode = UserInfoManager.getInstance().enteCode();
                } else {
                    entecode = bean.getFailReason();
                }
                KitLog.e(entecode + "===上传数据");
                HttpUtil.post(UserInfoManager.getInstance().requestUrl() + "&EnteCode=" + entecode, requestParams, new HttpCallback<CommenBean>() {
                    @Override
                    public void onSuccess(CommenBean commenBean) {
                        // The row is matched by its sign time; once marked, the next upSign query
                        // skips it.
                        bean.setUpResult("2");
                        ClockBeanDbManger.getInstance().update(bean, ClockBean.SIGN_TIME + "=?", new String[]{bean.getSignTime()});
                        counter.incrementAndGet();
                        notNetWork.setVisibility(View.VISIBLE);
                        // Failed count is the number of stored records minus the successes so far.
                        // For example, 5 records with 3 successes shows "成功3条，失败2条". The
                        // difference is clamped to 0.
                        int a = totalNum - counter.get();
                        notNetWork.setText("上传离线考勤数据，成功" + counter + "条，失败" + (a >= 0 ? a : 0) + "条");
                        listAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int error_code, String failMsg) {
                        super.onFailure(error_code, failMsg);
                        // A failed record keeps its upload status, so the next upSign run sends it
                        // again. The failure figure is the batch size minus the successes so far,
                        // so requests still pending are included in it.
                        notNetWork.setVisibility(View.VISIBLE);
                        int a = totalNum - counter.get();
                        notNetWork.setText("上传离线考勤数据，成功" + counter + "条，失败" + (a >= 0 ? a : 0) + "条,失败数据可长按删除");
                        showToast(failMsg);
                    }
                });
            }
        }
    }

}
