/*
 * Runs an attendance clock-in screen. It loads the user's sign records into a list. After a
 * location fix it asks the server for the configured sign location, then judges whether the user
 * is in range: first by matching the connected WiFi name and MAC, otherwise by comparing the
 * distance to the configured point with its effective range. Location updates, network changes and
 * returns from settings all repeat that judgement using the shared aMapModel and aMapLocation
 * fields. A background thread ticks every second so the handler can refresh the clock text on the
 * main thread.
 */
package com.pelsano.activity.kqdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.abs.kit.KitCheck;
import com.abs.kit.KitLog;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.image.DisplayImageOptions;
import com.android.util.SharedPreferecesUtil;
import com.dorroro.ui.ClockInUI;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.AMapActivity;
import com.pelsano.activity.activity.ContentActivity;
import com.pelsano.activity.activity.DataApplication;
import com.pelsano.activity.activity.SysApplication;
import com.pelsano.activity.activity.TopActivity;
import com.pelsano.activity.entity.AMapModel;
import com.pelsano.activity.utils.ArrayUtils;
import com.pelsano.activity.utils.ClockPopWindow;
import com.pelsano.activity.utils.DateUtil;
import com.pelsano.activity.utils.MyLogger;
import com.pelsano.activity.utils.RegexValidateUtil;
import com.pelsano.activity.utils.TimeUtils;
import com.pelsano.activity.utils.WifiUtils;
import com.pelsano.activity.wcdj.ViewPagerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AtteClockActivity1 extends TopActivity implements OnClickListener {

    /**
     * Last location fix whose error code was 0, stored by onLocationChanged; later re-checks from
     * onActivityResult and networkChange use it only when it is non-null.
     */
    private AMapLocation aMapLocation;
    /**
     * Stays null until the server returns a sign location with a non-empty Lat. While it is null,
     * every successful location fix calls signAddress again. Once set, fixes only repeat the range
     * check. It is also passed to the map screen and to ClockInUI.
     */
    private AMapModel aMapModel;
    TextView date, week;
    private TextView addressHint;
    /**
     * Used both as the handler's message code for clock ticks and as the request code when
     * starting ClockInUI.
     */
    private static final int msgKey1 = 1;
    private TimeThread timeThread;
    /**
     * Backing rows for the adapter. Each map holds number, Address, SignTime, Remark, Pic,
     * PicPath, Longitude and latitude as strings. attesignlist only appends, so callers clear it
     * first when reloading.
     */
    private List<Map<String, String>> list = null;
    private SimpleAdapter adapter;
    ListView listview;
    Button attclock_btn;
    /**
     * Loading row shown at the bottom of the list until a request finishes or fails.
     */
    private View footer;
    ImageView tips_image, more;
    SharedPreferences sharedPreferences;
    /**
     * Raw WiFi list string from the last signAddress response, or null when the response had no
     * WiFiData key. It is kept so later checks can use the WiFi path once WiFi is turned on.
     */
    private String WiFiData = null;// WiFi
    /**
     * Kept so wifi() does not stack a second location-settings prompt while one is still showing.
     */
    AlertDialog dialog;

    /**
     * Options for the photo thumbnails. The same placeholder drawable is shown while loading, for
     * an empty URL and on failure, and images are cached in memory and on disk with EXIF
     * orientation applied.
     */
    DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.go_out_photo)
            .showImageForEmptyUri(R.drawable.go_out_photo).showImageOnFail(R.drawable.go_out_photo)
            .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atteclock1);
        // Registers this screen with the application-wide activity registry.
        SysApplication.getInstance().addActivity(this);
        initData();

    }

    /**
     * Wires up the views and the adapter, starts the first sign-list request and starts the clock
     * thread. It must run after setContentView, because every lookup here reads the inflated
     * layout.
     */
    public void initData() {
        list = new ArrayList<Map<String, String>>();
        sharedPreferences = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
        ((TextView) findViewById(R.id.head_title)).setText("考勤打卡");

        tips_image = (ImageView) findViewById(R.id.tips_image);
        more = (ImageView) findViewById(R.id.more);
        date = (TextView) findViewById(R.id.date);
        week = (TextView) findViewById(R.id.week);
        addr = (TextView) findViewById(R.id.addr);
        addressHint = (TextView) findViewById(R.id.address_hint);
        // The weekday is set once, so it does not change if the screen stays open past midnight;
        // only the date text is refreshed by the timer.
        week.setText(TimeUtils.getDayOfWeek());
        footer = getLayoutInflater().inflate(R.layout.load, null);
        listview = (ListView) findViewById(R.id.listview);
        // The footer is added before setAdapter, which older Android versions require for list
        // footers.
        listview.addFooterView(footer);

        attclock_btn = (Button) findViewById(R.id.attclock_btn);
        // The clock button stays hidden until a signAddress request finishes, so the user cannot
        // open ClockInUI before a range check has had a chance to run.
        attclock_btn.setVisibility(View.INVISIBLE);
        attclock_btn.setOnClickListener(this);
        adapter = new SimpleAdapter(this, list, R.layout.atteclock_item, new String[]{
                "SignTime", "Address", "Remark", "number"}, new int[]{
                R.id.SignTime, R.id.Address, R.id.Remark, R.id.number}) {
            // The view may be recycled from another row. Every branch below therefore sets all
            // three image visibilities and rebinds every listener, so no state is left over from a
            // previous row.
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView addressTv = (TextView) view.findViewById(R.id.Address);
                // Longitude comes first: a row with Longitude "116.4" and latitude "39.9" gives
                // "116.4,39.9" as the navigation destination.
                final String dest = list.get(position).get("Longitude").toString() + ","
                        + list.get(position).get("latitude");
                final String destName = list.get(position).get("Address").toString();
                addressTv.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping the address opens an in-app web page with a navigation URL for
                        // this row's coordinates. The place name is URI-encoded so spaces and
                        // non-ASCII characters survive in the query string.
                        Intent i = new Intent(AtteClockActivity1.this, ContentActivity.class);
                        i.putExtra("url", "http://m.amap.com/navi/?dest=" + dest
                                + "&destName=" + Uri.encode(destName)
                                + "&hideRouteIcon=1&key=YOUR_AMAP_KEY");
                        i.putExtra("title", "地图");
                        i.putExtra("type", 1);
                        startActivity(i);
                    }
                });
                ImageView pic = (ImageView) view.findViewById(R.id.Pic);
                imageLoader.displayImage(
                        SharedPreferecesUtil.getString(getApplicationContext(), "userinfo",
                                "imageServerUrl") + list.get(position).get("Pic"), pic);
                ImageView image1 = (ImageView) view.findViewById(R.id.image1);
                ImageView image2 = (ImageView) view.findViewById(R.id.image2);
                ImageView image3 = (ImageView) view.findViewById(R.id.image3);
                // An empty PicPath hides all three thumbnails. Otherwise the path string is split
                // and the number of parts decides how many thumbnails are shown.
                if (list.get(position).get("PicPath").equals("")) {
                    image1.setVisibility(View.GONE);
                    image2.setVisibility(View.GONE);
                    image3.setVisibility(View.GONE);
                } else {
                    image1.setVisibility(View.VISIBLE);
                    image2.setVisibility(View.VISIBLE);
                    image3.setVisibility(View.VISIBLE);
                    // Each part is appended to the imageServerUrl preference to form a full image
                    // URL.
                    String[] path = ArrayUtils.convertStrToArray2(list.get(position).get("PicPath"));
                    if (path.length == 2) {
                        image1.setVisibility(View.VISIBLE);
                        image2.setVisibility(View.VISIBLE);
                        image3.setVisibility(View.GONE);
                        imageLoader
                                .displayImage(
                                        SharedPreferecesUtil.getString(getApplicationContext(),
                                                "userinfo", "imageServerUrl") + path[0], image1,
                                        defaultDisplayImageOptions);

                        imageLoader
                                .displayImage(
                                        SharedPreferecesUtil.getString(getApplicationContext(),
                                                "userinfo", "imageServerUrl") + path[1], image2,
                                        defaultDisplayImageOptions);
                    } else if (path.length == 3) {
                        image1.setVisibility(View.VISIBLE);
                        image2.setVisibility(View.VISIBLE);
                        image3.setVisibility(View.VISIBLE);
                        imageLoader
                                .displayImage(
                                        SharedPreferecesUtil.getString(getApplicationContext(),
                                                "userinfo", "imageServerUrl") + path[0], image1,
                                        defaultDisplayImageOptions);

                        imageLoader
                                .displayImage(
                                        SharedPreferecesUtil.getString(getApplicationContext(),
                                                "userinfo", "imageServerUrl") + path[1], image2,
                                        defaultDisplayImageOptions);

                        imageLoader
                                .displayImage(
                                        SharedPreferecesUtil.getString(getApplicationContext(),
                                                "userinfo", "imageServerUrl") + path[2], image3,
                                        defaultDisplayImageOptions);
                    } else {
                        imageLoader
                                .displayImage(
                                        SharedPreferecesUtil.getString(getApplicationContext(),
                                                "userinfo", "imageServerUrl") +
                                                list.get(position).get("PicPath"), image1,
                                        defaultDisplayImageOptions);
                        image1.setVisibility(View.VISIBLE);
                        image2.setVisibility(View.GONE);
                        image3.setVisibility(View.GONE);
                    }

                }

                // Each thumbnail opens the pager with the full PicPath string and a tag naming
                // which thumbnail was tapped.
                image1.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getApplicationContext(), ViewPagerActivity.class)
                                .putExtra("urls", list.get(position).get("PicPath"))
                                .putExtra("img", "image1"));
                    }
                });
                image2.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getApplicationContext(), ViewPagerActivity.class)
                                .putExtra("urls", list.get(position).get("PicPath"))
                                .putExtra("img", "image2"));
                    }
                });
                image3.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getApplicationContext(), ViewPagerActivity.class)
                                .putExtra("urls", list.get(position).get("PicPath"))
                                .putExtra("img", "image3"));
                    }
                });

                return view;
            }
        };
        listview.setAdapter(adapter);

        more.setOnClickListener(this);

        attesignlist();
        timeThread = new TimeThread();
        timeThread.start();
    }

    @Override
    public void doBack(View v) {
        this.finish();
    }

    /**
     * Fetches the user's sign records and appends one row per entry to the list, numbering rows
     * from 1. It does not clear the list, so a reload must call list.clear() first, as
     * onActivityResult does.
     */
    public void attesignlist() {
        RequestParams params = new RequestParams();
        params.put("method", "attesignlist");
        params.put("userid", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        params.put("typeVer", "1");
        HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo",
                "networkAddr"), params, new JsonHttpResponseHandler() {
            @Override
            public void onStart(String url) {
                MyLogger.showloge("===" + url);
            }

            @Override
            public void onSuccess(JSONObject json) {
                MyLogger.showloge(json.toString() + ">>>>>>");
                /*
                 * 状态值：0（失败）、1（成功） Message：状态值为”0”时显示提示信息 Data：状态值非”0”时 SignTime
                 * 时间 Address 位置信息 Remark 备注
                 */
                try {
                    // A Status of "0" means failure, and the server's Message is shown as a toast.
                    // Any other status is treated as success and Data is read as an array.
                    if ("0".equals(json.getString("Status"))) {
                        showToast(json.getString("Message"));
                    } else {
                        JSONArray array = json.getJSONArray("Data");
                        for (int i = 0; i < array.length(); i++) {
                            Map<String, String> map = new HashMap<String, String>();
                            int j = i + 1;
                            map.put("number", (j) + "");
                            map.put("Address", array.getJSONObject(i).getString("Address"));
                            map.put("SignTime", array.getJSONObject(i).getString("SignTime"));
                            map.put("Remark", array.getJSONObject(i).getString("Remark"));
                            map.put("Pic", array.getJSONObject(i).getString("Pic"));
                            map.put("PicPath", array.getJSONObject(i).getString("PicPath"));
                            map.put("Longitude", array.getJSONObject(i).getString("Longitude"));
                            map.put("latitude", array.getJSONObject(i).getString("latitude"));
                            list.add(map);
                        }
                        // The adapter reads the same list object, so notifying it is enough for
                        // the new rows to be drawn.
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFinish(String url) {
                // Removes the loading row and swaps between the empty-state image and the list,
                // depending on whether any rows arrived.
                listview.removeFooterView(footer);
                if (list.size() == 0) {
                    tips_image.setVisibility(View.VISIBLE);
                    listview.setVisibility(View.GONE);
                } else {
                    tips_image.setVisibility(View.GONE);
                    listview.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                listview.removeFooterView(footer);
            }
        });
    }

    /**
     * Asks the server for the sign location configured for the SignId in the userinfo preferences.
     * If none is set, it shows the device address with a red hint that signing is still allowed.
     * If one is set, it builds aMapModel and runs the WiFi or distance range check.
     */
    public void signAddress(final AMapLocation mapLocation) {
        RequestParams params = new RequestParams();
        params.put("method", "signaddress");
        params.put("userid", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        params.put("SignId", sharedPreferences.getString("SignId", ""));
        params.put("typeVer", "1");
        HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo",
                "networkAddr"), params, new JsonHttpResponseHandler() {
            @Override
            public void onStart(String url) {
                MyLogger.showloge("===" + url);

            }

            @Override
            public void onSuccess(final JSONObject json) {
                MyLogger.showloge(json.toString() + ">>>>>>");
                try {
                    if ("0".equals(json.getString("Status"))) {
                        showToast(json.getString("Message"));
                        if (mapLocation != null) {
                            addr.setText(mapLocation.getAddress());
                        }
                        addressHint.setText("x 未设置考勤地点，请联系管理员，仍然可正常签到");
                        addressHint.setTextColor(getResources().getColor(R.color.red));
                    } else {
                        // A response with a non-zero status but an empty Lat is handled the same
                        // way as a failure: there is no configured point to measure against.
                        if (RegexValidateUtil.isNull(json.getString("Lat"))) {
                            if (mapLocation != null) {
                                addr.setText(mapLocation.getAddress());
                            }
                            addressHint.setText("x 未设置考勤地点，请联系管理员，仍然可正常签到");
                            addressHint.setTextColor(getResources().getColor(R.color.red));
                        } else {
                            aMapModel = new AMapModel();
                            aMapModel.lat = json.getDouble("Lat");
                            aMapModel.lan = json.getDouble("Lng");
                            aMapModel.title = json.getString("Address");
                            // EffeRange is read into both the address and range fields; address()
                            // compares the distance only with range.
                            aMapModel.address = json.getDouble("EffeRange");
                            aMapModel.remark = json.getString("Remark");
                            aMapModel.range = json.getDouble("EffeRange");
                            // The WiFi path runs only when the server sends WiFiData and the
                            // device's WiFi is on. Otherwise range is decided by distance alone.
                            // WiFiData is kept either way, for when WiFi is turned on later.
                            WiFiData = json.has("WiFiData") ? json.getString("WiFiData") : null;
                            // A null mapLocation here is still passed on; address() then returns
                            // without updating the text.
                            if (WiFiData != null && WifiUtils.isWifiEnabled(AtteClockActivity1.this)) {
                                wifi(mapLocation, WiFiData);
                            } else {
                                address(mapLocation);
                            }
                            // After a sign location is configured, tapping the address text opens
                            // the map screen with the current model, including its isUser flag.
                            addr.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(AtteClockActivity1.this,
                                            AMapActivity.class).putExtra("amap", aMapModel));
                                }
                            });

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFinish(String url) {
                // The clock button is first revealed here, so it appears only after the first
                // sign-location request completes.
                attclock_btn.setVisibility(View.VISIBLE);
                listview.removeFooterView(footer);
                if (list.size() == 0) {
                    tips_image.setVisibility(View.VISIBLE);
                    listview.setVisibility(View.GONE);
                } else {
                    tips_image.setVisibility(View.GONE);
                    listview.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                listview.removeFooterView(footer);
                // On failure aMapModel stays null, so the next location fix calls signAddress
                // again.
                if (mapLocation != null) {
                    addr.setText(mapLocation.getAddress());
                }
            }
        });
    }

    /**
     * Decides range by straight distance. It returns without changes when there is no fix. A
     * distance equal to the range counts as inside. For a range of 200, a distance of 150.7 shows
     * the remark with "(150米)", because the cast truncates. A distance of 200.0 also counts as
     * inside.
     */
    private void address(AMapLocation mapLocation) {

        if (mapLocation == null) {
            return;
        }
        // Both points are passed as latitude then longitude; the model's lan field holds the
        // server's Lng.
        double distance = DateUtil.getDistance(new LatLng(mapLocation.getLatitude(),
                mapLocation.getLongitude()), new LatLng(aMapModel.lat, aMapModel.lan));
        KitLog.e(distance);
        if (distance <= aMapModel.range) {
            aMapModel.isUser = true;
            addr.setText(aMapModel.remark + "(" + (int) distance + "米)");
            addressHint.setText("√ 已进入考勤范围");
            addressHint.setTextColor(getResources().getColor(R.color.white));
        } else {
            addr.setText(mapLocation.getAddress());
            aMapModel.isUser = false;
            addressHint.setText("x 未进入考勤范围");
            addressHint.setTextColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * Tries the WiFi path first. A match needs both the SSID and the MAC to equal the same entry
     * in the parsed WiFi list. Without a match it falls back to address(), so the distance rule
     * always decides when WiFi does not.
     */
    private void wifi(AMapLocation mapLocation, String WiFiData) {
        String wifiName = WifiUtils.getWifiName(this);
        String wifiMac = WifiUtils.tryGetWifiMac(this);
        if (WiFiData != null) {
            // When WiFiData is null, the list parsed on an earlier call stays in the model.
            aMapModel.WiFiData = aMapModel.jsonWiFiData(WiFiData);
        }
        LocationManager locationManager;
        // 获取系统服务LOCATION_SERVICE返回一个LocationManager对象
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // An empty MAC while the GPS provider is off leads to a prompt to open location settings,
        // because here the WiFi details are treated as unreadable without location services. The
        // result comes back to onActivityResult with request code 1002.
        if (RegexValidateUtil.isNull(wifiMac) && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {// GPS定位服务是否开启
            KitLog.e("====================1");
            if (dialog == null || !dialog.isShowing()) {// 不在展示
                dialog = showDialog("Wifi打卡温馨提示", "请打开“位置服务”，才能获取Wifi信息？", "去设置",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(intent, 1002);
                            }
                        });
            }
        }
        // isIn stays false when the name or MAC is empty or the WiFi list is missing or empty, so
        // the distance check runs.
        boolean isIn = false;
        if (!RegexValidateUtil.isNull(wifiName) && !RegexValidateUtil.isNull(wifiMac)
                && aMapModel.WiFiData != null && aMapModel.WiFiData.size() > 0) {
            for (AMapModel.WifiBean s : aMapModel.WiFiData) {
                if (wifiName.equals(s.WiFiName) && wifiMac.equals(s.WiFiMac)) {
                    aMapModel.isUser = true;
                    aMapModel.wifiName = wifiName;
                    addr.setText("当前连接：" + wifiName);
                    addressHint.setText("√ 已进入WiFi考勤范围");
                    addressHint.setTextColor(getResources().getColor(R.color.white));
                    isIn = true;
                    break;
                }
            }
        }
        if (!isIn) {
            address(mapLocation);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from location settings repeats the range check, but only once both a fix and a
        // configured location exist.
        if (requestCode == 1002 && aMapLocation != null && aMapModel != null) {
            if (!KitCheck.isEmpty(WiFiData) && WifiUtils.isWifiEnabled(AtteClockActivity1.this)) {
                wifi(aMapLocation, WiFiData);
            } else {
                address(aMapLocation);
            }
        }
        // A result code of 1 reloads the sign list from scratch whatever the request code, so the
        // list must be cleared first to avoid duplicate rows.
        if (resultCode == 1) {
            list.clear();
            attesignlist();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupting the thread makes its sleep throw and ends the loop. Removing queued
        // messages stops a pending tick from touching the views after destroy.
        if (timeThread != null) {
            timeThread.interrupt();
        }
        mHandler.removeMessages(msgKey1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the clock-in screen with the current model, which may still be null if no sign
            // location has been configured.
            case R.id.attclock_btn:// 条转去打卡页面
                startActivityForResult(
                        new Intent(this, ClockInUI.class).putExtra("aMapModel", aMapModel),
                        msgKey1);

                break;

            case R.id.more:
                ClockPopWindow clockPop = new ClockPopWindow(AtteClockActivity1.this);
                clockPop.showPopupWindow(more);
                break;
            case R.id.out:// 外出签到
                // Both of these actions stop with a toast when no address has been stored yet by
                // onLocationChanged; otherwise they do nothing further here.
                if (DataApplication.addrStr == null) {
                    showToast("未获取到当前位置");
                    return;
                }
                break;

            case R.id.clockin:

                if (DataApplication.addrStr == null) {
                    showToast("未获取到当前位置");
                    return;
                }

                break;

            default:
                break;
        }
    }

    /**
     * Sends one tick per second to mHandler. Views are not touched from this thread, since only
     * the main thread may update them.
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

    /**
     * Runs on the main thread and rewrites the date text in 24-hour form, for example "2020-01-05
     * 09:07:03", on each tick.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgKey1:
                    CharSequence sysTimeStr = DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis());
                    date.setText(sysTimeStr);// 更新时间

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Ignores null fixes and fixes with a non-zero error code. A good fix is saved locally and in
     * the application-wide fields. If a sign location is already known, the range is checked
     * again. Otherwise the server is asked for one.
     */
    @Override
    public void onLocationChanged(AMapLocation mapLocation) {
        if (mapLocation != null) {
            if (mapLocation.getErrorCode() == 0) {
                this.aMapLocation = mapLocation;
                KitLog.e("=======onLocationChanged======" + mapLocation.getAddress() + "==" + mapLocation.getLongitude() + "===" + mapLocation.getLatitude());
                //给全局定位接口赋值
                DataApplication.addrStr = mapLocation.getAddress();
                DataApplication.lat = mapLocation.getLatitude();
                DataApplication.lon = mapLocation.getLongitude();

                if (aMapModel != null) {
                    // This check treats an empty WiFiData string as absent, unlike signAddress,
                    // which only checks for null.
                    if (!KitCheck.isEmpty(WiFiData) && WifiUtils.isWifiEnabled(AtteClockActivity1.this)) {
                        wifi(mapLocation, WiFiData);
                    } else {
                        address(mapLocation);
                    }
                } else {
                    signAddress(mapLocation);
                }

            }
        }
    }

    /**
     * Repeats the range check after a network change once a fix and a sign location exist. It
     * chooses the WiFi path by whether WiFi is enabled, even when WiFiData is null.
     */
    @Override
    protected void networkChange() {
        super.networkChange();
        if (aMapLocation != null && aMapModel != null) {
            if (WifiUtils.isWifiEnabled(AtteClockActivity1.this)) {
                wifi(aMapLocation, WiFiData);
            } else {
                address(aMapLocation);
            }
        }
    }

}
