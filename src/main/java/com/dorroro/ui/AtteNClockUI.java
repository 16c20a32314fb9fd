/*
 * Shows the user's attendance punches for the day and decides whether the current position counts
 * as inside a permitted sign-in place. onCreate builds a list with a header card and loads the
 * rows through attesignlist. onResume asks for a location, and each good fix in onLocationChanged
 * either fetches the permitted places through signAddress or re-checks them through
 * initAddressInfo, which tries each place's WiFi list first and then its distance. The matched
 * place is kept in signDataBean and handed to ClockInUI when a punch or update button is tapped,
 * and a result of 1 from that screen reloads the list. Rows still waiting for a punch show a
 * button whose time text is refreshed each second by ItemTimeThread through mHandler on the UI
 * thread.
 */
package com.dorroro.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.abs.kit.KitLog;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.SharedPreferecesUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorroro.UserInfoManager;
import com.dorroro.adapter.ClockPicAdapter;
import com.dorroro.base.MpBaseUI;
import com.dorroro.bean.ClockBean;
import com.dorroro.bean.ClockListBean;
import com.dorroro.bean.SignAddressBean;
import com.dorroro.callback.HttpCallback;
import com.dorroro.db.ClockBeanDbManger;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.AMapActivity;
import com.pelsano.activity.activity.ContentActivity;
import com.pelsano.activity.utils.ArrayUtils;
import com.pelsano.activity.utils.ClockPopWindow;
import com.pelsano.activity.utils.DateUtil;
import com.pelsano.activity.utils.RegexValidateUtil;
import com.pelsano.activity.utils.TimeUtils;
import com.pelsano.activity.utils.WifiUtils;
import com.pelsano.activity.view.RoundImageView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The activity is its own click listener only for the toolbar menu icon; every other click handler
 * is an anonymous listener.
 */
public class AtteNClockUI extends MpBaseUI implements View.OnClickListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbar_icon)
    ImageView toolbarIcon;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.refresh_layout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.refresh_rv)
    RecyclerView refreshRv;
    /**
     * Adapter for the punch rows; the header card is attached to it in onCreate before it is set
     * on refreshRv.
     */
    ClockAdapter clockAdapter;
    @BindView(R.id.toolbar_save)
    TextView toolbarSave;
    /**
     * Views from the header card, looked up once in onCreate; the location and hint texts are
     * rewritten by every range check.
     */
    TextView headWeek, headKqZu, headName, addressHint, headTime;
    /**
     * Read from the launching Intent and used only to build the make-up punch request URL; it is
     * null if the extra is absent.
     */
    String DocClassId;
    SharedPreferences sharedPreferences;
    /**
     * Button of the most recently bound row that is still awaiting a punch; the once-a-second tick
     * rewrites its text, and while it is null that tick does nothing.
     */
    TextView clockBtn;
    /**
     * Permitted sign-in places from the server. It stays null until signAddress succeeds, and
     * while it is null each location fix triggers another request instead of a local re-check.
     */
    private SignAddressBean signAddressBean;
    /**
     * Place that matched in the last isSign pass, or null. It is reset at the start of every pass
     * and is what ClockInUI and the map screen receive.
     */
    private SignAddressBean.DataBean signDataBean;
    /**
     * Last fix with error code 0. It is set before any range check runs, so isAddress can read it
     * without a null test.
     */
    private AMapLocation aMapLocation;
    private static final int TIME_MSG = 1;
    private static final int ITEM_TIME_MSG = 2;
    /**
     * Created lazily by the first pending row that is bound, and interrupted in onDestroy.
     */
    private ItemTimeThread itemTimeThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_atte_n_clock);
        ButterKnife.bind(this);
        DocClassId = getIntent().getStringExtra("DocClassId");
        // The same preference file supplies the avatar path and the SignId sent with the place
        // request.
        sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBack(v);
            }
        });
        toolbarTitle.setText("考勤打卡");
        toolbarIcon.setImageResource(R.drawable.more);
        toolbarIcon.setVisibility(View.VISIBLE);
        clockAdapter = new ClockAdapter();
        refreshRv.setLayoutManager(new LinearLayoutManager(this));
        // The header is inflated without a parent and added as the adapter header, so it sits at
        // layout position 0 and the first data row is at position 1.
        View headView = LayoutInflater.from(this).inflate(R.layout.layout_clock_header, null);
        headWeek = headView.findViewById(R.id.week);
        headTime = headView.findViewById(R.id.time);
        addressHint = headView.findViewById(R.id.hint);
        addr = headView.findViewById(R.id.wifi_address);
        headName = headView.findViewById(R.id.name);
        headKqZu = headView.findViewById(R.id.kq_zu);
        RoundImageView headIcon = (RoundImageView) headView.findViewById(R.id.icon_head);
        // The avatar URL is the stored image server base followed by the HeatSrc path; an absent
        // HeatSrc leaves just the base.
        imageLoader.displayImage(SharedPreferecesUtil.getString(
                getApplicationContext(),
                "userinfo",
                "imageServerUrl") + sharedPreferences.getString("HeatSrc", ""), headIcon);
        headWeek.setText(TimeUtils.getDayOfWeek());
        // Date only here; a TIME_MSG tick would overwrite this with date and time.
        headTime.setText(DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()));
        clockAdapter.addHeaderView(headView);
        refreshRv.setAdapter(clockAdapter);

        toolbarIcon.setOnClickListener(this);

        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Closes the pull indicator after 300 ms, however the reload below ends.
                refreshLayout.finishRefresh(300);
                attesignlist();
            }
        });

        // Initial load; later loads come from pull-to-refresh and from a successful return from
        // ClockInUI.
        attesignlist();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar_icon) {
            new ClockPopWindow(this).showPopupWindow(toolbarIcon);
        }
    }

    /**
     * Fetches today's punch rows for the signed-in user. On success the header shows the name and
     * attendance group, and a non-null Data list replaces the adapter contents; a failure only
     * shows the server message.
     */
    public void attesignlist() {
        RequestParams params = new RequestParams();
        params.put("method", "attendlist");
        params.put("userid", UserInfoManager.getInstance().userId());
        params.put("Key", UserInfoManager.getInstance().signKey());
        params.put("typeVer", "1");

        HttpUtil.get(UserInfoManager.getInstance().requestUrl(), params,
                new HttpCallback<ClockListBean>() {

                    @Override
                    public void onSuccess(ClockListBean signBean) {
                        headName.setText(signBean.RealName);
                        headKqZu.setText(signBean.AttendName);
                        // A response without Data keeps the rows already on screen.
                        if (signBean != null && signBean.Data != null) {
                            clockAdapter.setNewData(signBean.Data);
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        showToast(strMsg);
                    }

                    @Override
                    public void onFinish(String rawJsonResponse) {
                        super.onFinish(rawJsonResponse);
                    }
                });
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        super.onLocationChanged(aMapLocation);
        // Only fixes with error code 0 are used; failed fixes leave the previous location and the
        // labels unchanged.
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                this.aMapLocation = aMapLocation;
                KitLog.e("=======onLocationChanged======" + aMapLocation.getAddress() + "==" + aMapLocation
                        .getLongitude() +
                        "===" + aMapLocation.getLatitude());
                // Once the places have been fetched, each new fix only repeats the local WiFi and
                // distance check.
                if (signAddressBean != null) {
                    initAddressInfo();
                } else {
                    signAddress(aMapLocation);
                }
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asking for a position on every resume keeps the range check current after returning from
        // ClockInUI or the map screen.
        requestLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupting ends the ticker, since ItemTimeThread returns when interrupted.
        if (itemTimeThread != null) {
            itemTimeThread.interrupt();
        }
    }

    @Override
    protected void networkChange() {
        super.networkChange();
        // Re-checks only when both a fix and the place list exist, so a network change can switch
        // between WiFi and distance matching.
        if (aMapLocation != null && signAddressBean != null) {
            initAddressInfo();
        }
    }

    /**
     * Requests the permitted places for the stored SignId; the location argument is used only to
     * show the raw address when the request fails.
     */
    public void signAddress(final AMapLocation aMapLocation) {

        RequestParams params = new RequestParams();
        params.put("method", "SignAddressNew");
        params.put("userid", UserInfoManager.getInstance().userId());
        params.put("Key", UserInfoManager.getInstance().signKey());
        params.put("SignId", sharedPreferences.getString("SignId", ""));
        params.put("typeVer", "1");

        HttpUtil.get(UserInfoManager.getInstance().requestUrl(), params,
                new HttpCallback<SignAddressBean>() {
                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        // Codes 1001 and -1 show the no-place hint in yellow without a toast. Code
                        // 0 adds a toast and uses red. Any other code only shows the raw address.
                        if (errorNo == 1001 || errorNo == -1) {
                            if (aMapLocation != null) {
                                addr.setText(aMapLocation.getAddress());
                            }
                            addressHint.setTextColor(Color.parseColor("#ffff00"));
                            addressHint.setText("x 未设置地点");
                        } else if (errorNo == 0) {
                            showToast(strMsg);
                            if (aMapLocation != null) {
                                addr.setText(aMapLocation.getAddress());
                            }
                            addressHint.setText("x 未设置地点");
                            addressHint.setTextColor(getResources().getColor(R.color.red));
                        } else {
                            if (aMapLocation != null) {
                                addr.setText(aMapLocation.getAddress());
                            }
                        }
                    }

                    @Override
                    public void onSuccess(SignAddressBean bean) {
                        signAddressBean = bean;
                        initAddressInfo();
                        // The address click opens the map for the matched place, and it is
                        // attached only if a place matched on this check. The listener reads
                        // signDataBean at tap time, so a later re-check changes which place is
                        // shown.
                        if (signDataBean != null) {
                            addr.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(AtteNClockUI.this, AMapActivity.class).putExtra("amap", signDataBean));
                                }
                            });
                        }
                    }

                    @Override
                    public void onFinish(String rawJsonResponse) {
                        super.onFinish(rawJsonResponse);
                    }
                });
    }

    /*
     签到信息
     */
    private void initAddressInfo() {
        // No place list or no Data means nothing is configured, so the raw address and a red
        // no-place hint are shown.
        if (signAddressBean == null || signAddressBean.Data == null) {
            if (aMapLocation != null) {
                addr.setText(aMapLocation.getAddress());
            }
            addressHint.setText("x 未设置地点");
            addressHint.setTextColor(getResources().getColor(R.color.red));
        } else {
            // On a match, isWifi or isAddress has already written the labels. Only the no-match
            // case is handled here, and it replaces any per-place out-of-range text with a single
            // red hint.
            if (!isSign(signAddressBean.Data)) {
                if (aMapLocation != null) {
                    addr.setText(aMapLocation.getAddress());
                }
                addressHint.setText("x 未进入范围");
                addressHint.setTextColor(getResources().getColor(R.color.red));
            }
        }

    }

    /**
     * Walks the places in list order, stops at the first match and stores it in signDataBean. For
     * each place, WiFi is tried first, only when the place has WiFiData and WiFi is on, and then
     * distance. Example: with place A (WiFi not matching, too far) and place B (within range), B
     * is chosen. If nothing matches, signDataBean stays null and false is returned. An empty list
     * returns false without touching the labels.
     */
    private boolean isSign(List<SignAddressBean.DataBean> listDatas) {
        signDataBean = null;
        if (listDatas.size() > 0) {
            for (SignAddressBean.DataBean model : listDatas) {
                if (model.WiFiData != null) {
                    if (WifiUtils.isWifiEnabled(this) && isWifi(model)) {
                        signDataBean = model;
                        return true;
                    }
                }
                if (isAddress(model)) {
                    signDataBean = model;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches only when the current SSID and MAC are both non-empty and a single WiFiData entry
     * equals both of them, so a network with the same name but another MAC does not count. A match
     * marks the place as used and shows the SSID with the in-WiFi-range hint.
     */
    private boolean isWifi(SignAddressBean.DataBean model) {
        String wifiSSID = WifiUtils.getWifiName(this);// WIFI名字
        String wifiMac = WifiUtils.tryGetWifiMac(this);
        if (!RegexValidateUtil.isNull(wifiSSID) && !RegexValidateUtil.isNull(wifiMac)) {
            if (model.WiFiData != null && model.WiFiData.size() > 0) {
                for (SignAddressBean.DataBean.WiFiDataBean bean : model.WiFiData) {
                    if (wifiSSID.equals(bean.WiFiName) && wifiMac.equals(bean.WiFiMac)) {
                        model.isUser = true;
                        model.wifiName = wifiSSID;
                        addr.setText(wifiSSID);
                        addressHint.setText("√ 已进入WiFi考勤范围");
                        addressHint.setTextColor(getResources().getColor(R.color.black_666));
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Needs both stored coordinates to be non-empty in their string form; otherwise it returns
     * false without changing any label.
     */
    private boolean isAddress(SignAddressBean.DataBean model) {
        if (!RegexValidateUtil.isNull(model.Lat + "") && !RegexValidateUtil.isNull(model.Lng + "")) {
            double distance = DateUtil.getDistance(new LatLng(aMapLocation
                            .getLatitude(),
                    aMapLocation.getLongitude()), new LatLng(model.Lat, model.Lng));
            KitLog.e(distance + "====" + model.EffeRange);
            // The range check is inclusive. Example: a distance of 120.7 with EffeRange 150
            // matches, and the label reads the place Remark followed by (120米), because the int
            // cast drops the fraction.
            if (distance <= model.EffeRange) {
                model.isUser = true;
                addr.setText(model.Remark + "(" + (int) distance + "米" + ")");
                addressHint.setText("√ 已进入考勤范围");
                addressHint.setTextColor(getResources().getColor(R.color.black_666));
                return true;
            } else {
                // An out-of-range place still rewrites the labels and clears isUser. With several
                // places, the labels reflect the last one checked until initAddressInfo replaces
                // the hint.
                addr.setText(aMapLocation.getAddress());
                model.isUser = false;
                addressHint.setText("x 未进入考勤范围");
                addressHint.setTextColor(getResources().getColor(R.color.red));
            }
        }
        return false;
    }

    /**
     * Binds one punch row per ClockListBean.DataBean. For each row it picks the state colours, the
     * punch or make-up action, the address link and a photo grid.
     */
    class ClockAdapter extends BaseQuickAdapter<ClockListBean.DataBean, BaseViewHolder> {
        /**
         * Read only by setData; listBeans holds the merged rows that setData builds.
         */
        private List<ClockListBean.DataBean> clockListBeans;
        private List<ClockBean> listBeans;

        public ClockAdapter() {
            super(R.layout.item_n_clock);
            listBeans = new ArrayList<>();
        }

        @Override
        protected void convert(BaseViewHolder helper, ClockListBean.DataBean item) {
            helper.setText(R.id.att_work_time, item.AttendTime);
            TextView applyBtn = helper.getView(R.id.apply_btn);
            TextView cdBtn = helper.getView(R.id.cd_btn);
            cdBtn.setText(item.AttendState);
            // mutate gives this row its own background copy, so setting the state colour does not
            // recolour other rows that share the drawable.
            GradientDrawable drawable = (GradientDrawable) cdBtn.getBackground().mutate();
            // Visibility and the top line are reset on every bind because recycled rows keep the
            // previous row's state.
            cdBtn.setVisibility(View.VISIBLE);
            applyBtn.setVisibility(View.VISIBLE);
            View lineTop = helper.getView(R.id.line_top);
            // Position 0 is the header, so position 1 is the first punch row and has no connector
            // line above it.
            if (helper.getLayoutPosition() == 1) {
                lineTop.setVisibility(View.INVISIBLE);
            } else {
                lineTop.setVisibility(View.VISIBLE);
            }
            if (RegexValidateUtil.isNull(item.AttendState)) {
                cdBtn.setVisibility(View.GONE);
                applyBtn.setVisibility(View.GONE);
            } else {
                // Late and normal share colours and offer no action. Leaving early offers an
                // update punch that opens ClockInUI. A missing punch offers a make-up request in
                // ContentActivity.
                if ("迟到".equals(item.AttendState) || "正常".equals(item.AttendState)) {
                    cdBtn.setTextColor(Color.parseColor("#cc0000"));
                    drawable.setColor(Color.parseColor("#ffeeef"));
                    applyBtn.setVisibility(View.GONE);
                } else if ("早退".equals(item.AttendState)) {
                    cdBtn.setTextColor(Color.parseColor("#edae3b"));
                    drawable.setColor(Color.parseColor("#fff2d9"));
                    applyBtn.setText("更新打卡 >");
                    applyBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clockBtn();
                        }
                    });
                } else if ("缺卡".equals(item.AttendState)) {
                    cdBtn.setTextColor(Color.parseColor("#cc33cc"));
                    drawable.setColor(Color.parseColor("#fddfff"));
                    applyBtn.setText("申请补卡 >");
                    applyBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // AttendTime is split on spaces, and the second part is appended
                            // to today's date after a space.
                            String[] timeStrs = item.AttendTime.split(" ");
                            String time1 = "";
                            if (!RegexValidateUtil.isNull(timeStrs[1]))
                                time1 = timeStrs[1];
                            // Relative form path; besides the time it carries the sign key, user
                            // id and DocClassId, and ContentActivity also receives the title and
                            // AtteClock set to true.
                            String url = "/api/html/document/ApiDocAdd.aspx?Key=" +
                                    UserInfoManager.getInstance().signKey() + "&userid=" +
                                    UserInfoManager.getInstance().userId() + "&DocClassId=" +
                                    DocClassId + "&time=" + DateFormat.format("yyyy-MM-dd",
                                    System.currentTimeMillis()) + " " + time1;
                            startActivity(new Intent(AtteNClockUI.this, ContentActivity.class)
                                    .putExtra("url", url)
                                    .putExtra("title", "申请补卡")
                                    .putExtra("AtteClock", true));
                        }
                    });
                }
            }

            TextView clockBtn = helper.getView(R.id.clock_btn);
            // A row is pending when CheckSign is 1 and no SignTime is recorded. Such a row shows
            // the live punch button in place of the state and apply buttons, and becomes the row
            // the ticker updates.
            if (item.CheckSign.equals("1") && RegexValidateUtil.isNull(item.SignTime)) {
                AtteNClockUI.this.clockBtn = clockBtn;
                clockBtn.setVisibility(View.VISIBLE);
                // Sets the time text at once so the button is not blank until the first tick a
                // second later.
                payOrderPrice(clockBtn);
                // Only one ticker thread is started, even when several pending rows are bound.
                if (itemTimeThread == null) {
                    itemTimeThread = new ItemTimeThread();
                    itemTimeThread.start();
                }
                clockBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clockBtn();
                    }
                });
                cdBtn.setVisibility(View.GONE);
                applyBtn.setVisibility(View.GONE);
            } else {
                clockBtn.setVisibility(View.GONE);
                // Clearing the listener stops a recycled view from punching for a row that no
                // longer needs it.
                clockBtn.setOnClickListener(null);
            }

            // The round marker is active for every row with CheckSign 1, whether or not that row
            // is already punched.
            if ("1".equals(item.CheckSign)) {
                helper.setImageResource(R.id.none_round, R.drawable.att_active_round);
            } else {
                helper.setImageResource(R.id.none_round, R.drawable.att_none_round);
            }

            helper.setText(R.id.work_time, item.SignTime);
            helper.setText(R.id.remark, item.Remark);

            TextView addressTxt = helper.getView(R.id.address);
            addressTxt.setText(item.Address);
            helper.setVisible(R.id.address_icon, !RegexValidateUtil.isNull(item.Address));
            helper.setVisible(R.id.address, !RegexValidateUtil.isNull(item.Address));
            // SignMode 1 gets a map icon and a navigation link; any other mode gets the WiFi icon
            // and no link.
            if ("1".equals(item.SignMode)) {
                helper.setImageResource(R.id.address_icon, R.drawable.att_map_ico);
                // The destination is longitude first, then latitude, and the place name is
                // URI-encoded before it goes into the navigation link.
                String dest = item.Longitude + "," + item.latitude;
                String dname = item.Address;
                addressTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AtteNClockUI.this, ContentActivity.class);
                        intent.putExtra("url", "http://m.amap.com/navi/?dest=" + dest + "&destName=" + Uri.encode(dname) +
                                "&hideRouteIcon=1&key=YOUR_AMAP_KEY");
                        intent.putExtra("title", "地图");
                        intent.putExtra("type", 1);
                        startActivity(intent);
                    }
                });
            } else {
                helper.setImageResource(R.id.address_icon, R.drawable.att_wifi_ico);
                addressTxt.setOnClickListener(null);
            }
            if (!RegexValidateUtil.isNull(item.ImgData)) {
                List<String> strings = new ArrayList<>();
                // Blank pieces from the split are dropped before counting. Example: three photos
                // give three columns, one photo gives one, and four or more fall back to a single
                // column.
                String[] strings1 = ArrayUtils.convertStrToArray2(item.ImgData);
                for (int i = 0; i < strings1.length; i++) {
                    if (!RegexValidateUtil.isNull(strings1[i])) {
                        strings.add(strings1[i]);
                    }
                }
                int spanCount = 1;
                if (strings.size() <= 3 && strings.size() > 0) {
                    spanCount = strings.size();
                }
                // The grid gets a new adapter on every bind, so recycled rows do not show earlier
                // photos.
                ClockPicAdapter clockPicAdapter = new ClockPicAdapter(item.ImgData);
                RecyclerView rv = helper.getView(R.id.pic_rv);
                rv.setLayoutManager(new GridLayoutManager(helper.itemView.getContext(), spanCount));
                rv.setAdapter(clockPicAdapter);
                clockPicAdapter.addData(strings);
            } else {
                RecyclerView rv = helper.getView(R.id.pic_rv);
                // With no photos the adapter is detached, so a recycled row's grid is empty.
                rv.setAdapter(null);
            }
        }

        /**
         * Builds listBeans from the local ClockBean rows stored under this user's key, then
         * appends one entry per server row with upResult set to 1.
         */
        private void setData() {
            listBeans.clear();
            // The key joins the request URL and user id with no separator, so rows saved under
            // another server or user are not returned.
            String key = UserInfoManager.getInstance().requestUrl() + UserInfoManager.getInstance().userId();
            List<ClockBean> clockBeans = ClockBeanDbManger.getInstance().query(ClockBean.USER_KEY + "=?", new String[]{
                    key
            });
            listBeans.addAll(clockBeans);
            if (clockListBeans != null && clockListBeans.size() > 0) {
                for (ClockListBean.DataBean dataBean : clockListBeans) {
                    ClockBean clockBean = new ClockBean();
                    clockBean.setPath(dataBean.PicPath);
                    clockBean.setLatitude(dataBean.latitude);
                    clockBean.setLongitude(dataBean.Longitude);
                    clockBean.setSignTime(dataBean.SignTime);
                    clockBean.setSignAddr(dataBean.Address);
                    clockBean.setRemark(dataBean.Remark);
                    clockBean.setUserHeader(dataBean.Pic);
                    clockBean.setUpResult("1");
                    listBeans.add(clockBean);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the one used when opening ClockInUI; only a result code of 1 from
        // that screen reloads the rows.
        if (requestCode == 1 && resultCode == 1) {
            attesignlist();
        }
    }

    /**
     * Posts TIME_MSG to mHandler once a second without end; an interrupt during sleep is only
     * logged, so the loop keeps going.
     */
    public class TimeThread extends Thread {
        @Override
        public void run() {
            do {
                try {
                    Thread.sleep(1000);
                    Message msg = new Message();
                    msg.what = TIME_MSG;
                    mHandler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (true);
        }
    }

    /**
     * Started once, for the first pending row bound, posting ITEM_TIME_MSG every second until
     * interrupted.
     */
    public class ItemTimeThread extends Thread {

        @Override
        public void run() {
            // An interrupt ends this loop. A pending sleep throws and run returns, and an
            // interrupt that lands between sleeps takes effect at the next sleep.
            do {
                try {
                    Thread.sleep(1000);
                    Message msg = new Message();
                    msg.what = ITEM_TIME_MSG;
                    mHandler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            } while (true);
        }
    }

    /**
     * Built on the activity's thread in the field initializer, so handleMessage runs on the UI
     * thread; the tick threads reach the views only through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_MSG:
                    // Writes the full date and time into the header, replacing the date-only text
                    // set in onCreate.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date curDate = new Date(System.currentTimeMillis());//获取while的时间
                    String str = sdf.format(curDate);
                    headTime.setText(str);
                    break;
                case ITEM_TIME_MSG:
                    // Refreshes whichever button clockBtn last pointed to; payOrderPrice ignores
                    // null.
                    payOrderPrice(clockBtn);
                    break;
            }
        }
    };

    /**
     * Writes a two-line label: the fixed four-character caption, a newline, then the current time,
     * with everything from the newline on at 0.8 size. Example: at 09:05:30 the text has 4 + 1 + 8
     * = 13 characters, and the span covers indexes 4 to 13.
     */
    private void payOrderPrice(TextView tv) {
        if (tv == null) {
            return;
        }
        CharSequence time = DateFormat.format("HH:mm:ss", System.currentTimeMillis());
        SpannableString ss_onetext = new SpannableString("签到打卡" + "\n" + time);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.8f);
        ss_onetext.setSpan(sizeSpan, 4, ss_onetext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ss_onetext);
    }

    /**
     * Opens the punch screen with the place from the last range check, which is null if none
     * matched; request code 1 is what onActivityResult checks.
     */
    private void clockBtn() {
        startActivityForResult(new Intent(AtteNClockUI.this, ClockInUI.class).putExtra("aMapModel", signDataBean), 1);
    }
}
