/*
 * Shows a daily attendance clock screen: a live clock, the user's morning and evening clock
 * records, the chosen sign-in site and job post, and whether the device is inside a site's Wi-Fi
 * or distance range. Each resume requests a location, and the first usable fix triggers clockData,
 * whose server reply goes through initData to fill the records, site, posts and range state; once
 * sites are known, later fixes only rerun the range check. Range checks through isSign store the
 * matching or fallback site in signDataBean, which showIMEI needs before it opens the clock-in
 * screen with the current site ID, post ID and shift type. Results from that screen and from the
 * site picker come back through onActivityResult, and a background thread ticks the clock through
 * a main-thread Handler.
 */
package com.dorroro.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.abs.kit.KitIntent;
import com.abs.kit.KitLog;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.bumptech.glide.Glide;
import com.dorroro.UserInfoManager;
import com.dorroro.base.MpBaseUI;
import com.dorroro.bean.AttendClockBean;
import com.dorroro.bean.SignAddressBean;
import com.dorroro.callback.HttpCallback;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.ContentActivity;
import com.pelsano.activity.activity.DataApplication;
import com.pelsano.activity.utils.ClockPopWindow;
import com.pelsano.activity.utils.DateUtil;
import com.pelsano.activity.utils.RegexValidateUtil;
import com.pelsano.activity.utils.TimeUtils;
import com.pelsano.activity.utils.WifiUtils;
import com.pelsano.activity.wcdj.ViewPagerActivity;
import com.zyyoona7.wheel.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The clock and site buttons stay disabled from onCreate until initData has applied a server
 * reply, so no clock-in can start before site and post data exist.
 */
public class AttendClockUI extends MpBaseUI {

    @BindView(R.id.back_btn)
    ImageView backBtn;
    @BindView(R.id.go_work_icon)
    ImageView goWorkIcon;
    @BindView(R.id.go_work_time)
    TextView goWorkTime;
    @BindView(R.id.go_work_content)
    TextView goWorkContent;
    @BindView(R.id.go_work_path)
    ImageView goWorkPath;
    @BindView(R.id.go_work_address)
    TextView goWorkAddress;
    @BindView(R.id.go_work_btn)
    TextView goWorkBtn;
    @BindView(R.id.go_work_layout)
    ConstraintLayout goWorkLayout;
    @BindView(R.id.clock_head_layout)
    ConstraintLayout clockHeadLayout;
    @BindView(R.id.after_work_icon)
    ImageView afterWorkIcon;
    @BindView(R.id.after_work_time)
    TextView afterWorkTime;
    @BindView(R.id.after_work_content)
    TextView afterWorkContent;
    @BindView(R.id.after_work_path)
    ImageView afterWorkPath;
    @BindView(R.id.after_work_address)
    TextView afterWorkAddress;
    @BindView(R.id.after_work_btn)
    TextView afterWorkBtn;
    @BindView(R.id.after_work_layout)
    ConstraintLayout afterWorkLayout;
    @BindView(R.id.head_title)
    TextView headTitle;
    @BindView(R.id.clock_name)
    TextView clockName;
    @BindView(R.id.clock_time)
    TextView clockTime;
    @BindView(R.id.clock_scope_hint)
    TextView clockScopeHint;
    @BindView(R.id.clock_wifi)
    TextView clockWifi;
    @BindView(R.id.clock_wifi_check)
    TextView clockWifiCheck;
    @BindView(R.id.clock_job)
    TextView clockJob;
    @BindView(R.id.clock_job_check)
    TextView clockJobCheck;
    @BindView(R.id.clock_work_z)
    TextView clockWorkZ;
    @BindView(R.id.clock_work_d)
    TextView clockWorkD;
    @BindView(R.id.more)
    ImageView more;


    /**
     * Message code shared by TimeThread and mHandler; onDestroy removes queued messages with this
     * code.
     */
    private static final int msgKey1 = 1;
    private TimeThread timeThread;
    /**
     * 当前打卡网点
     */
    private SignAddressBean.DataBean signDataBean;
    /**
     * 打卡网点ID
     */
    private String AtteAddressId = "";
    /**
     * 打卡岗位
     * 先设置空字符串，判断是否空字符串，不为空则正常逻辑
     */
    private String PostWageId = "";
    /**
     * 班次类型（正班/代班）
     */
    private String WorkType = "正班";

    /**
     * Post picker wheel inside the popup; its data is kept in step with workDatas, so a selected
     * wheel position indexes workDatas directly.
     */
    private WheelView wheelView;
    /**
     * 岗位数据
     */
    private List<SignAddressBean.DataBean.PostDataBean> workDatas;
    /**
     * Last fix with error code 0; isAddress and the address label read it, so before the first fix
     * no site counts as in range by distance.
     */
    private AMapLocation aMapLocation;
    /**
     * Candidate sites for the range check, filled from the server reply or replaced by the single
     * site chosen in the site picker; in onLocationChanged its emptiness decides whether to fetch
     * data or only recheck range.
     */
    private List<SignAddressBean.DataBean> dataBeanList;
    private PopupWindow window;
    /**
     * 上班打卡图片地址
     */
    private String amPath;
    /**
     * 下班打卡图片地址
     */
    private String pmPath;

    /**
     * Sets placeholder texts and disables the clock and site buttons; the regular-shift tab starts
     * selected to match the initial WorkType. The popup is built here so wheelView exists before
     * initData may feed it posts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_attend_clock);
        addr = (TextView) findViewById(R.id.clock_address);
        ButterKnife.bind(this);

        workDatas = new ArrayList<>();
        dataBeanList = new ArrayList<>();

        clockWifi.setText("打卡网点：无");
        clockJob.setText("岗位名称：无");
        goWorkBtn.setEnabled(false);
        afterWorkBtn.setEnabled(false);
        clockWifiCheck.setEnabled(false);
        clockWorkZ.setSelected(true);
        clockWorkZ.setOnClickListener(clock);
        clockWorkD.setOnClickListener(clock);
        initPopupWindow();

        headTitle.setText("考勤打卡");

        // Shows the time at once, since the thread's first tick comes only after one second.
        clockTime.setText(DateFormat.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
        timeThread = new TimeThread();
        timeThread.start();
    }

    /**
     * Only the first address entry supplies posts and the site label; a post whose PostWageId
     * equals the reply's PostWageId becomes the shown post, and if none match, the label and
     * PostWageId keep their earlier values. The first record, if any, fills the morning and
     * evening halves, each reset to the unclocked look when its time is empty. Buttons are enabled
     * only at the end, so an exception midway leaves them disabled and is just printed.
     */
    private void initData(AttendClockBean clockBean) {
        try {
            clockName.setText(UserInfoManager.getInstance().realName() + "   " + TimeUtils.getDayOfWeek());
            SignAddressBean.DataBean dataBean = null;
            if (clockBean.AddressData != null && clockBean.AddressData.size() > 0) {
                dataBean = clockBean.AddressData.get(0);
            }

            if (dataBean != null && dataBean.PostData != null) {
                workDatas.clear();
                workDatas.addAll(dataBean.PostData);
                // wheelView is normally built in onCreate; the check keeps a reply that arrives
                // without it from failing here.
                if (wheelView != null) {
                    wheelView.setData(workDatas);
                }
                if (dataBean.PostData != null) {
                    for (SignAddressBean.DataBean.PostDataBean postBean : dataBean.PostData) {
                        if (RegexValidateUtil.isEquals(clockBean.PostWageId, postBean.PostWageId)) {
                            clockJob.setText("岗位名称：" + postBean.PostName);
                            PostWageId = postBean.PostWageId;
                        }
                    }
                }
                clockWifi.setText("打卡网点：" + dataBean.Remark);
                AtteAddressId = dataBean.SignId;
            }
            if (dataBean != null && dataBean.WiFiData != null) {
                List<SignAddressBean.DataBean.WiFiDataBean> wifiList = dataBean.WiFiData;
            }

            if (clockBean.Data != null && clockBean.Data.size() > 0) {
                AttendClockBean.DataBean recordBean = clockBean.Data.get(0);
                if (recordBean != null) {
                    if (!RegexValidateUtil.isNull(recordBean.AMTime)) {
                        goWorkTime.setText(recordBean.AMTime);
                        goWorkContent.setText(recordBean.AMRemark);
                        goWorkAddress.setText(recordBean.AMSignAddr);
                        KitLog.e(recordBean.AMPicPath + "；打卡图片");
                        // Image paths are relative: the image base URL from UserInfoManager is
                        // prefixed for loading, while amPath keeps the relative path for the
                        // full-screen viewer. Disabling the thumbnail when there is no image keeps
                        // its click from opening the viewer without a path.
                        if (!RegexValidateUtil.isNull(recordBean.AMPicPath)) {
                            Glide.with(this).load(UserInfoManager.getInstance().imageUrl() + recordBean.AMPicPath).centerCrop().into(goWorkPath);
                            amPath = recordBean.AMPicPath;
                            goWorkPath.setEnabled(true);
                        } else {
                            goWorkPath.setEnabled(false);
                        }
                        // The destination is the recorded X,Y pair joined by a comma, and the site
                        // name is URI-encoded so spaces and non-ASCII characters survive in the
                        // query; the navigation page opens in ContentActivity with type 1.
                        final String amdest = recordBean.AMX + "," + recordBean.AMY;
                        final String amdestName = recordBean.AMSignAddr;
                        goWorkAddress.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(AttendClockUI.this, ContentActivity.class);
                                intent.putExtra("url", "http://m.amap.com/navi/?dest=" + amdest + "&destName=" + Uri.encode(amdestName) + "&hideRouteIcon=1&key=YOUR_AMAP_KEY");
                                intent.putExtra("title", "地图");
                                intent.putExtra("type", 1);
                                startActivity(intent);
                            }
                        });
                    } else {
                        goWorkInfo();
                    }
                    // Same handling as the morning half, using the PM fields, pmPath and the
                    // evening views.
                    if (!RegexValidateUtil.isNull(recordBean.PMTime)) {
                        afterWorkTime.setText(recordBean.PMTime);
                        afterWorkContent.setText(recordBean.PMRemark);
                        afterWorkAddress.setText(recordBean.PMSignAddr);

                        if (!RegexValidateUtil.isNull(recordBean.PMPicPath)) {
                            Glide.with(this).load(UserInfoManager.getInstance().imageUrl() + recordBean.PMPicPath).centerCrop().into(afterWorkPath);
                            pmPath = recordBean.PMPicPath;
                            afterWorkPath.setEnabled(true);
                        } else {
                            afterWorkPath.setEnabled(false);
                        }
                        final String pmdest = recordBean.PMX + "," + recordBean.PMY;
                        final String pmdestName = recordBean.PMSignAddr;
                        afterWorkAddress.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(AttendClockUI.this, ContentActivity.class);
                                intent.putExtra("url", "http://m.amap.com/navi/?dest=" + pmdest + "&destName=" + Uri.encode(pmdestName) + "&hideRouteIcon=1&key=YOUR_AMAP_KEY");
                                intent.putExtra("title", "地图");
                                intent.putExtra("type", 1);
                                startActivity(intent);
                            }
                        });
                    } else {
                        afterWorkInfo();
                    }
                }
            } else {
                // No record for the day, so both halves show the unclocked state.
                goWorkInfo();
                afterWorkInfo();
            }

            // Replaces the range candidates with the reply's sites and reruns the range check,
            // which also picks signDataBean.
            if (clockBean.AddressData != null && clockBean.AddressData.size() > 0) {
                dataBeanList.clear();
                dataBeanList = clockBean.AddressData;
                initAddressInfo();
            }

            goWorkBtn.setEnabled(true);
            afterWorkBtn.setEnabled(true);
            clockWifiCheck.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the morning half to the unclocked state; image resource 0 clears the thumbnail, and
     * disabling it blocks the viewer.
     */
    private void goWorkInfo() {
        goWorkTime.setText("未打卡");
        goWorkContent.setText("");
        goWorkAddress.setText("未签到");
        goWorkPath.setImageResource(0);
        goWorkPath.setEnabled(false);
    }

    /**
     * Evening counterpart of goWorkInfo, acting on the after-work views.
     */
    private void afterWorkInfo() {
        afterWorkTime.setText("未打卡");
        afterWorkContent.setText("");
        afterWorkAddress.setText("未签到");
        afterWorkPath.setImageResource(0);
        afterWorkPath.setEnabled(false);
    }

    @Override
    public void doBack(View view) {
        finish();
    }

    /**
     * One ButterKnife handler for all tapped views; the codes 2 and 3 passed to showIMEI mark
     * morning and evening clocking and come back as request codes in onActivityResult.
     */
    @OnClick({R.id.go_work_btn, R.id.after_work_btn, R.id.clock_job_check, R.id.clock_wifi_check, R.id.go_work_path, R.id.after_work_path, R.id.more})
    void click(View view) {
        switch (view.getId()) {
            case R.id.go_work_btn://上班打卡
                showIMEI(2);
                break;
            case R.id.after_work_btn://下班打卡
                showIMEI(3);
                break;
            case R.id.clock_job_check://选择岗位
                // The post popup is shown only when posts exist, which also keeps the confirm
                // button's workDatas lookup inside the list.
                if (workDatas.size() > 0) {
                    window.showAtLocation(clockJobCheck, Gravity.BOTTOM, 0, 0);
                } else {
                    showToast("没有设置岗位");
                }
                break;
            case R.id.clock_wifi_check://选择打卡网点
                // Request code 3001 is matched in onActivityResult together with result code 200.
                KitIntent.get(this).activity(WifiAddressUI.class, 3001);
                break;
            case R.id.go_work_path://查看上班图片
                KitIntent.get(this).put("urls", amPath).put("img", "image1").activity(ViewPagerActivity.class);
                break;
            case R.id.after_work_path://查看下班打卡
                KitIntent.get(this).put("urls", pmPath).put("img", "image1").activity(ViewPagerActivity.class);
                break;
            case R.id.more:
                new ClockPopWindow(this, 1).showPopupWindow(more);
                break;
        }
    }

    /**
     * Opens the clock-in screen only when a site has been set by the range check or picker and a
     * post ID is present. The current site ID, post ID and shift type are copied onto the site
     * bean before it is passed, and requestCode is sent both as an extra and as the request code.
     */
    private void showIMEI(int requestCode) {
        if (signDataBean == null) {
            showToast("请切换打卡网点");
        } else if (!RegexValidateUtil.isNull(PostWageId)) {
            signDataBean.AtteAddressId = AtteAddressId;
            signDataBean.PostWageId = PostWageId;
            signDataBean.workType = WorkType;
            KitIntent.get(this).put("aMapModel", signDataBean).put("extra:id", requestCode).activity(ClockInUI.class, requestCode);
        } else {
            showToast("打卡网点下无岗位");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requesting a location on each resume means that returning to the screen rechecks the
        // range with a fresh fix.
        requestLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupting wakes the thread from sleep so its loop exits; queued ticks are then
        // dropped so no pending clock update runs.
        if (timeThread != null) {
            timeThread.interrupt();
        }
        mHandler.removeMessages(msgKey1);
    }

    /**
     * Ignores null fixes and fixes with a nonzero error code. A usable fix is stored and published
     * to DataApplication; if sites are already known, only the range is rechecked, otherwise
     * clockData is requested, so each usable fix triggers a fetch while the site list stays empty.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        super.onLocationChanged(aMapLocation);
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            this.aMapLocation = aMapLocation;
            KitLog.e("=======onLocationChanged======" + aMapLocation.getAddress() + "==" + aMapLocation.getLongitude() + "===" + aMapLocation.getLatitude());
            DataApplication.addrStr = aMapLocation.getAddress();
            DataApplication.lat = aMapLocation.getLatitude();
            DataApplication.lon = aMapLocation.getLongitude();
            if (dataBeanList != null && dataBeanList.size() > 0) {
                initAddressInfo();
            } else {
                clockData();
            }
        }
    }

    /**
     * On a match, isWifi or isAddress has already set the label and hint, so nothing more is done
     * here; with no match, the out-of-range hint is shown. The null branch asks the user to
     * contact an administrator.
     */
    private void initAddressInfo() {
        if (dataBeanList != null) {
            if (!isSign(dataBeanList)) { //没有在打卡范围内
                if (aMapLocation != null)
                    addr.setText(aMapLocation.getAddress());
                clockScopeHint.setText("x 未进入考勤范围");
                clockScopeHint.setTextColor(getResources().getColor(R.color.red));
            }
        } else {
            if (aMapLocation != null)
                addr.setText(aMapLocation.getAddress());
            clockScopeHint.setText("x 当前地址未在打卡网点，请联系管理员。");
            clockScopeHint.setTextColor(getResources().getColor(R.color.red));
        }
    }

    //判断是否进入任一打卡网点的WiFi或定位范围
    private boolean isSign(List<SignAddressBean.DataBean> dataBean) {
        // Sites are tried in list order and the first match wins; for each site the Wi-Fi check
        // runs only when the site has Wi-Fi entries and Wi-Fi is on, then the distance check runs.
        // With no match the first site still becomes signDataBean, so clocking stays possible out
        // of range; an empty list leaves signDataBean unchanged and returns false.
        boolean b = false;
        if (dataBean.size() > 0) {
            for (SignAddressBean.DataBean bean : dataBean) {
                if (bean.WiFiData != null) {
                    if (WifiUtils.isWifiEnabled(this)) {
                        if (isWifi(bean)) {
                            b = true;
                            signDataBean = bean;
                            break;
                        }
                    }
                }
                if (isAddress(bean)) {
                    b = true;
                    signDataBean = bean;
                    break;
                }
            }

            if (!b) signDataBean = dataBean.get(0);
        }
        return b;
    }

    /**
     * 判读是否是打卡wifi地址下
     */
    private boolean isWifi(SignAddressBean.DataBean dataBean) {
        // The connected network's name and MAC must both be non-empty and must both equal the name
        // and MAC of one entry; a match marks the site as used, records the name, and sets the
        // label and hint.
        String wifiName = WifiUtils.getWifiName(this);
        String wifiMac = WifiUtils.tryGetWifiMac(this);
        if (!RegexValidateUtil.isNull(wifiName) && !RegexValidateUtil.isNull(wifiMac)) {
            if (dataBean.WiFiData != null && dataBean.WiFiData.size() > 0) {
                for (SignAddressBean.DataBean.WiFiDataBean wifiBean : dataBean.WiFiData) {
                    if (wifiName.equals(wifiBean.WiFiName) && wifiMac.equals(wifiBean.WiFiMac)) {
                        dataBean.isUser = true;
                        dataBean.wifiName = wifiName; //记录wifi名称
                        addr.setText("当前连接：" + wifiName);
                        clockScopeHint.setText("√ 已进入WiFi考勤范围");
                        clockScopeHint.setTextColor(getResources().getColor(R.color.white));
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Uses the last stored fix; before the first fix no point is in range.
     */
    private boolean isAddress(SignAddressBean.DataBean dataBean) {
        if (aMapLocation != null && !RegexValidateUtil.isNull(dataBean.Lat + "") && !RegexValidateUtil.isNull(dataBean.Lng + "")) {
            // Distance comes from DateUtil.getDistance between the stored fix and the site. For
            // example, 120.7 against an EffeRange of 200 is in range, and the label reads the site
            // Remark followed by (120米), since the cast truncates. A miss overwrites the label and
            // hint, so when several sites fail, the last one checked sets them.
            double distance = DateUtil.getDistance(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()), new LatLng(dataBean.Lat, dataBean.Lng));

            KitLog.e(distance + "====" + dataBean.EffeRange);
            if (distance <= dataBean.EffeRange) {
                dataBean.isUser = true;
                addr.setText(dataBean.Remark + "(" + (int) distance + "米" + ")");
                clockScopeHint.setText("√ 已进入考勤范围");
                clockScopeHint.setTextColor(getResources().getColor(R.color.white));
                return true;
            } else {
                addr.setText(aMapLocation.getAddress());
                dataBean.isUser = false;
                clockScopeHint.setText("x 未进入考勤范围");
                clockScopeHint.setTextColor(getResources().getColor(R.color.red));
                return false;
            }
        }
        return false;
    }

    /**
     * 请求数据
     */
    public void clockData() {
        // Fetches the day's attendance list for the current user and WorkType, using the user ID
        // and sign key from UserInfoManager. A non-null result goes to initData, and a failure
        // shows the returned text as a toast.
        RequestParams params = new RequestParams();
        params.put("method", "attebranlist");
        params.put("userid", UserInfoManager.getInstance().userId());
        params.put("Key", UserInfoManager.getInstance().signKey());
        params.put("WorkType", WorkType);
        HttpUtil.get(UserInfoManager.getInstance().requestUrl(), params, new HttpCallback<AttendClockBean>(this) {
            @Override
            public void onSuccess(AttendClockBean attendClockBean) {
                if (attendClockBean != null)
                    initData(attendClockBean);
            }

            @Override
            public void onFailure(int code, String resultJson) {
                super.onFailure(code, resultJson);
                showToast(resultJson);
            }

            @Override
            public void onFinish(String url) {
                super.onFinish(url);
            }
        });
    }

    /**
     * A site picker result (request 3001, result 200, item in "extra:item") makes that site the
     * only candidate. The post is reset, the site's first post, if any, is preselected, the wheel
     * gets the new list, and range is rechecked. A clock-in result with code 1 for request 2 or 3
     * reloads the data so the new record shows.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && requestCode == 3001 && resultCode == 200) {
            SignAddressBean.DataBean dataBean = (SignAddressBean.DataBean) data.getSerializableExtra("extra:item");
            KitLog.e(dataBean.Remark);
            clockWifi.setText("打卡网点：" + dataBean.Remark);
            AtteAddressId = dataBean.SignId;
            clockJob.setText("岗位名称：无");
            PostWageId = "";
            workDatas.clear();
            if (dataBean.PostData != null && dataBean.PostData.size() > 0) {
                workDatas.addAll(dataBean.PostData);
                SignAddressBean.DataBean.PostDataBean postBean = dataBean.PostData.get(0);
                clockJob.setText("岗位名称：" + postBean.PostName);
                PostWageId = postBean.PostWageId;
            }
            // The wheel is updated even when the list is empty, so its positions keep matching
            // workDatas.
            wheelView.setData(workDatas);
            dataBeanList.clear();
            dataBeanList.add(dataBean);
            initAddressInfo();
        }
        if ((requestCode == 2 || requestCode == 3) && resultCode == 1) {
            clockData();
        }
    }

    /**
     * Switching the shift tab sets WorkType, swaps the bold and selected state of both tabs, and
     * reloads data, since the request carries WorkType. Tapping the tab that is already selected
     * still reloads.
     */
    private View.OnClickListener clock = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.clock_work_z:
                    WorkType = "正班";
                    clockWorkZ.getPaint().setFakeBoldText(true);
                    clockWorkD.getPaint().setFakeBoldText(false);
                    clockWorkZ.setSelected(true);
                    clockWorkD.setSelected(false);
                    break;
                case R.id.clock_work_d:
                    WorkType = "代班";
                    clockWorkZ.getPaint().setFakeBoldText(false);
                    clockWorkD.getPaint().setFakeBoldText(true);
                    clockWorkZ.setSelected(false);
                    clockWorkD.setSelected(true);
                    break;
            }
            clockData();
        }
    };

    @Override
    protected boolean isBindBar() {
        return true;
    }

    /**
     * Builds the post picker once, full width and wrapping its content; it is focusable, has a
     * transparent background drawable and accepts outside touches. Cancel only dismisses it.
     */
    private void initPopupWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_wheelpicker, null, false);
        wheelView = (WheelView) view.findViewById(R.id.wheelView);

        window = new PopupWindow(view, ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT, true);
        //透明背景
        ColorDrawable dw = new ColorDrawable(0);
        window.setBackgroundDrawable(dw);
        window.setOutsideTouchable(true);
        window.setTouchable(true);
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });

        view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm uses the wheel's selected position as an index into workDatas, the same
                // list the wheel was given; the label shows the wheel's selected item data as
                // text.
                clockJob.setText("岗位名称：" + wheelView.getSelectedItemData());
                SignAddressBean.DataBean.PostDataBean postBean = workDatas.get(wheelView.getSelectedItemPosition());
                if (postBean != null) PostWageId = postBean.PostWageId;
                window.dismiss();
            }
        });
    }

    /**
     * Loops until interrupted at destroy, waking each second, and never touches views itself; the
     * clock text is updated through mHandler.
     */
    public class TimeThread extends Thread {
        @Override
        public void run() {
            // Sleeping first means the first tick comes one second after start; an interrupt
            // during sleep ends the loop.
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

    /**
     * Created with the no-argument constructor while the activity is constructed, so it is bound
     * to the main thread's looper and may update views. Each tick formats the current time anew
     * instead of adding a second, so delayed ticks do not make the display drift.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == msgKey1) {
                SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date = sDateFormat.format(new java.util.Date(System.currentTimeMillis()));
                clockTime.setText(date);//更新时间
            }
        }
    };
}
