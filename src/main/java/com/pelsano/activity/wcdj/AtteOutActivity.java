/*
 * Lets the logged-in user file an out-of-office request, or edit an existing one, as a start time,
 * a length in whole hours (num) and an end time derived from the two, plus a reason and an
 * approver. Name and approver are read from the "userinfo" preferences. The approver can be
 * replaced by a server lookup (new requests only) or by a phone book pick, and both write
 * AuditUser and AuditUserId back to preferences, which is where atteoutadd reads them when it
 * submits. Picking a start recomputes the end as start plus num. The plus and minus buttons change
 * num and move the end by one hour.
 */
package com.pelsano.activity.wcdj;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.abs.kit.KitLog;
import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.SharedPreferecesUtil;
import com.dorroro.bean.PhoneBookBean;
import com.dorroro.ui.PhoneBookUI;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.LoginActivity;
import com.pelsano.activity.activity.SysApplication;
import com.pelsano.activity.activity.TopActivity;
import com.pelsano.activity.utils.MyLogger;
import com.pelsano.activity.utils.TimeUtils;
import com.timepicker.TimePickerDialog;
import com.timepicker.data.Type;
import com.timepicker.listener.OnDateSetListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//外出
public class AtteOutActivity extends TopActivity implements View.OnClickListener, OnDateSetListener {

    TextView begin_time, end_time, name, time, spr_text, ok_btn;
    EditText content;
    ImageView add_image, subtract_image;
    LinearLayout layout_begin_time, lyaout_spr;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Request length in hours, shown with the hour suffix and sent as the Days parameter. Starts
     * at 4 for a new request, or is parsed from the Days extra when editing. The minus button
     * cannot take it below 1.
     */
    int num = 4;
    /**
     * Uses the same "yyyy-MM-dd HH:mm" pattern that getCalendarByInintData parses, so a picked
     * time can be passed straight into that method.
     */
    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atte_out);
        // Registers this screen with the application object, whose exit() the Status "0" branch of
        // AtteOutLoading calls.
        SysApplication.getInstance().addActivity(this);
        initData();
    }

    TimePickerDialog mDialogAll;

    private void initTimeDialog() {

        // The callback is this activity, so onDateSet receives the chosen millis. The upper bound
        // is now plus 315360000000 ms, which is 10 × 365 × 86400000 ms, or ten 365-day years. The
        // wheels cover month, day, hour and minute.
        mDialogAll = new TimePickerDialog.Builder()
                .setCallBack(this)
                .setCancelStringId("取消")
                .setSureStringId("确认")
                .setTitleStringId("外出时间")
                .setYearText("年")
                .setMonthText("月")
                .setDayText("日")
                .setHourText("时")
                .setMinuteText("分")
                .setCyclic(true)
                .setMinMillseconds(0)
                .setMaxMillseconds(System.currentTimeMillis() + 315360000000L)
                .setCurrentMillseconds(System.currentTimeMillis())
                .setThemeColor(getResources().getColor(R.color.timepicker_toolbar_bg))
                .setType(Type.MONTH_DAY_HOUR_MIN)
                .setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                .setWheelItemTextSelectorColor(getResources().getColor(R.color.timepicker_toolbar_bg))
                .setWheelItemTextSize(12)
                .build();
    }

    public void initData() {

        // This one editor is reused by AtteOutLoading and onActivityResult to store the chosen
        // approver.
        sharedPreferences = this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        TextView title = (TextView) findViewById(R.id.head_title);
        title.setText("外出登记");

        ok_btn = (TextView) findViewById(R.id.ok_btn);
        begin_time = (TextView) findViewById(R.id.begin_time);
        name = (TextView) findViewById(R.id.name);
        name.setText(sharedPreferences.getString("RealName", ""));
        time = (TextView) findViewById(R.id.time);
        end_time = (TextView) findViewById(R.id.end_time);
        spr_text = (TextView) findViewById(R.id.spr_text);
        // Shows the last stored approver at once. It may be overwritten later by the server reply
        // or by a phone book pick.
        spr_text.setText(sharedPreferences.getString("AuditUser", ""));
        add_image = (ImageView) findViewById(R.id.add_image);
        subtract_image = (ImageView) findViewById(R.id.subtract_image);
        content = (EditText) findViewById(R.id.content);

        // The launching intent must carry a "flag" extra, because equals is called on it directly.
        // "1" means edit mode: fields are filled from extras and no approver lookup is made. Days
        // must parse as an integer after trimming, or parseInt throws.
        if (getIntent().getStringExtra("flag").equals("1")) {
            content.setText(getIntent().getStringExtra("Remark"));
            begin_time.setText(getIntent().getStringExtra("StarDate"));
            end_time.setText(getIntent().getStringExtra("EndDate"));
            time.setText(getIntent().getStringExtra("Days") + "小时");
            num = Integer.parseInt(getIntent().getStringExtra("Days").trim());
            content.setSelection(content.getText().length());

        } else {
            begin_time.setText(new TimeUtils().getNowTime("yyyy-MM-dd HH:mm"));
            // The end is the start plus num hours. With num 4, 09:30 becomes 13:30, and 22:30
            // becomes 02:30 on the next day, because a lenient Calendar carries the extra hours
            // into the date.
            end_time.setText(getCalendarByInintData(begin_time.getText().toString(), true, num));
            time.setText(num + "小时");
            AtteOutLoading();
        }

        layout_begin_time = (LinearLayout) findViewById(R.id.layout_begin_time);
        lyaout_spr = (LinearLayout) findViewById(R.id.lyaout_spr);

        layout_begin_time.setOnClickListener(this);
        lyaout_spr.setOnClickListener(this);
        add_image.setOnClickListener(this);
        subtract_image.setOnClickListener(this);
        ok_btn.setOnClickListener(this);
    }

    //获取审批人id
    public void AtteOutLoading() {
        RequestParams params = new RequestParams();
        params.put("method", "AtteOutLoading");
        params.put("userid", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        // The request URL is the "networkAddr" value saved under the "userinfo" preferences.
        HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler() {
            public void onStart(String url) {
                MyLogger.showloge("===" + url);
            }

            @Override
            public void onSuccess(JSONObject result) {
                JSONArray jsonArray = null;
                try {
                    // Status "0" is handled as a rejected session: the server message is shown,
                    // the login screen is opened and the application's exit() is called.
                    if ("0".equals(result.getString("Status"))) {
                        showToast(result.getString("Message"));
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                        SysApplication.getInstance().exit();
                    } else {
                        // Only the first entry of Data is read, and its approver is both shown and
                        // stored for submission.
                        jsonArray = result.getJSONArray("Data");
                        spr_text.setText(jsonArray.getJSONObject(0).get("AuditUser").toString());
                        editor.putString("AuditUser", jsonArray.getJSONObject(0).get("AuditUser").toString());
                        editor.putString("AuditUserId", jsonArray.getJSONObject(0).get("AuditUserId").toString());
                        editor.commit();
                    }

                } catch (JSONException e) {

                }
            }

            // Network failure is ignored the same way. The user can still pick an approver from
            // the phone book.
            @Override
            public void onFailure(Throwable error) {
            }

            @Override
            public void onFinish(String s) {

            }
        });

    }


    public void doBack(View view) {
        finish();
    }


    /**
     * Moves the given time by exactly one hour: forward when flag is true, back when it is false.
     * The plus and minus buttons change num by one, so the end stays at start plus num. For
     * example, "00:15" moved back gives 23:15 on the previous day.
     */
    private String getCalendarByInintData(String initDateTime, Boolean flag) {
        Calendar calendar = Calendar.getInstance();

        // 从初始时间中截取年月日时分

        String date = spliteString(initDateTime, " ", "index", "front"); // 日期
        String time = spliteString(initDateTime, " ", "index", "back");
        String yearStr = spliteString(date, "-", "index", "front"); // 年份
        String monthAndDay = spliteString(date, "-", "index", "back");

        String monthStr = spliteString(monthAndDay, "-", "index", "front"); // 月份
        String dayStr = spliteString(monthAndDay, "-", "index", "back"); // 天

        String hourStr = spliteString(time, ":", "index", "front"); // 小时
        String minuteStr = spliteString(time, ":", "index", "back"); // 分钟


        // The month is reduced by one because Calendar months start at 0. Seconds are not set
        // here, but the output pattern drops them.
        calendar.set(Integer.valueOf(yearStr.trim()).intValue(),
                Integer.valueOf(monthStr.trim()).intValue() - 1, Integer.valueOf(dayStr.trim()).intValue(),
                flag ? Integer.valueOf(hourStr.trim()).intValue() + 1 : Integer.valueOf(hourStr.trim()).intValue() - 1, Integer.valueOf(minuteStr.trim()).intValue());

        // 将calendar类型转换成Sting类型

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateString = sdf.format(calendar.getTime());
        return dateString;
    }

    /**
     * Same parsing as the two-argument version, but shifts by num hours. The input must be exactly
     * "yyyy-MM-dd HH:mm". A missing separator yields an empty part, and Integer.valueOf then
     * throws NumberFormatException.
     */
    private String getCalendarByInintData(String initDateTime, Boolean flag, int num) {
        Calendar calendar = Calendar.getInstance();

        // 从初始时间中截取年月日时分

        String date = spliteString(initDateTime, " ", "index", "front"); // 日期
        String time = spliteString(initDateTime, " ", "index", "back");
        String yearStr = spliteString(date, "-", "index", "front"); // 年份
        String monthAndDay = spliteString(date, "-", "index", "back");

        String monthStr = spliteString(monthAndDay, "-", "index", "front"); // 月份
        String dayStr = spliteString(monthAndDay, "-", "index", "back"); // 天

        String hourStr = spliteString(time, ":", "index", "front"); // 小时
        String minuteStr = spliteString(time, ":", "index", "back"); // 分钟


        calendar.set(Integer.valueOf(yearStr.trim()).intValue(),
                Integer.valueOf(monthStr.trim()).intValue() - 1, Integer.valueOf(dayStr.trim()).intValue(),
                flag ? Integer.valueOf(hourStr.trim()).intValue() + num : Integer.valueOf(hourStr.trim()).intValue() - num, Integer.valueOf(minuteStr.trim()).intValue());

        // 将calendar类型转换成Sting类型

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateString = sdf.format(calendar.getTime());
        return dateString;
    }


    /**
     * Splits at the first ("index") or the last occurrence of pattern and returns the text before
     * it ("front") or after it (any other value). It returns "" when pattern is absent. The "back"
     * case skips one character, so pattern is expected to be a single character. For example,
     * "a-b-c" split on "-" gives "a" as front and "b-c" as back, which is why the date is split
     * twice.
     */
    public String spliteString(String srcStr, String pattern, String indexOrLast,
                               String frontOrBack) {
        String result = "";
        int loc = -1;
        if (indexOrLast.equalsIgnoreCase("index")) {
            loc = srcStr.indexOf(pattern); // 取得字符串第一次出现的位置
        } else {
            loc = srcStr.lastIndexOf(pattern); // 最后一个匹配串的位置
        }
        if (frontOrBack.equalsIgnoreCase("front")) {
            if (loc != -1)
                result = srcStr.substring(0, loc); // 截取子串
        } else {
            if (loc != -1)
                result = srcStr.substring(loc + 1, srcStr.length()); // 截取子串
        }
        return result;
    }


    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KitLog.e(requestCode + "======" + resultCode);
        // data is null when the phone book returns nothing, and the approver is then left
        // unchanged.
        if (data != null) {
            if (requestCode == 1) {
                // A picked person replaces the approver on screen and in preferences, which
                // atteoutadd reads.
                PhoneBookBean.DataBean person = data.getParcelableExtra("phoneCallback");
                if (person != null) {
                    spr_text.setText(person.RealName);
                    editor.putString("AuditUser", person.RealName);
                    editor.putString("AuditUserId", person.UserId);
                    editor.commit();

                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_begin_time:
                // The dialog is built on the first tap and reused after that.
                if (mDialogAll == null)
                    initTimeDialog();
                mDialogAll.show(getSupportFragmentManager(), "all");
                break;
            case R.id.lyaout_spr:
                PhoneBookUI.startPhoneBook(this, 1, true, false, 1);
                break;
            case R.id.add_image:
                // The pre-increment shows the new count. The end moves one hour from the current
                // end text rather than being recomputed from the start.
                time.setText(++num + "小时");
                end_time.setText(getCalendarByInintData(end_time.getText().toString(), true));
                break;

            case R.id.subtract_image:
                // Keeps num at 1 or more. At 1, a toast is shown and neither field changes.
                if (num > 1) {
                    time.setText(--num + "小时");
                    end_time.setText(getCalendarByInintData(end_time.getText().toString(), false));
                } else {
                    showToast("时间不能小于1小时");
                }
                break;
            case R.id.ok_btn:

                // Only the reason and the approver label are checked. The approver values actually
                // sent come from preferences.
                if (content.getText().toString().equals("")) {
                    showToast("请输入你的外出事由");
                } else if (spr_text.getText().toString().equals("")) {
                    showToast("请选择审批人");
                } else {

                    atteoutadd();

                }
                break;
        }
    }

    //申请外出提交
    public void atteoutadd() {
        RequestParams params = new RequestParams();
        params.put("method", "atteoutadd");
        params.put("userid", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        params.put("typeVer", "1");
        params.put("Remark", content.getText().toString());
        params.put("EditUserName", sharedPreferences.getString("RealName", ""));
        params.put("StarDate", begin_time.getText().toString());
        // Days carries num, the hour count.
        params.put("Days", num + "");
        params.put("EndDate", end_time.getText().toString());
        params.put("AuditUser", sharedPreferences.getString("AuditUser", ""));
        params.put("AuditUserId", sharedPreferences.getString("AuditUserId", ""));
        // An empty id creates a new record. In edit mode the AtteOutId extra identifies the record
        // to update.
        if (getIntent().getStringExtra("flag").equals("1")) {
            params.put("id", getIntent().getStringExtra("AtteOutId"));
        } else {
            params.put("id", "");
        }
        ok_btn.setTextColor(getResources().getColor(R.color.gainsboro));
        // Disabled so the request cannot be sent twice. It is enabled again only when a Status
        // value is read or the request fails. Unreadable JSON leaves it disabled.
        ok_btn.setEnabled(false);
        HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler() {
            public void onStart(String url) {
                MyLogger.showloge("===" + url);
                showProgressDialog("提交中...");
            }

            @Override
            public void onSuccess(JSONObject result) {

                try {
                    // Here Status "0" keeps the user on this screen with the button usable again,
                    // unlike the approver lookup, which goes to login.
                    if ("0".equals(result.getString("Status"))) {
                        showToast(result.getString("Message"));
                        ok_btn.setTextColor(getResources().getColor(R.color.white));
                        ok_btn.setEnabled(true);
                    } else {
                        showToast(result.getString("Message"));
                        // In edit mode, result code 1 is returned to the caller before finishing.
                        if (getIntent().getStringExtra("flag").equals("1")) {
                            setResult(1, new Intent(getApplicationContext(), OutRegisterListActivity.class));
                        }
                        ok_btn.setTextColor(getResources().getColor(R.color.white));
                        ok_btn.setEnabled(true);
                        finish();
                    }
                } catch (JSONException e) {

                }
            }


            @Override
            public void onFinish(String url) {
                // Closes the progress dialog that onStart opened.
                removeProgressDialog();
            }

            @Override
            public void onFailure(Throwable error) {
                showToast("提交失败，请重试");
                ok_btn.setTextColor(getResources().getColor(R.color.white));
                ok_btn.setEnabled(true);
            }

        });

    }

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        // The end is recomputed from the new start plus num, so a start picked after +/- presses
        // still gives start plus num.
        String text = getDateToString(millseconds);
        begin_time.setText(text);
        end_time.setText(getCalendarByInintData(begin_time.getText().toString(), true, num));
    }

    /**
     * Formats using the shared sf, in the device's default time zone.
     */
    public String getDateToString(long time) {
        Date d = new Date(time);
        return sf.format(d);
    }

}
