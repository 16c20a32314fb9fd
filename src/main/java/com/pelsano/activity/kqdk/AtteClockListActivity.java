/*
 * Shows one month of attendance records for the logged-in user, or for another user picked from
 * TitleRightActivity, as a day-by-day list plus seven summary counts. The two HTTP GETs,
 * getattelist and attecount, share the fields CurrDay (the month offset sent to the server),
 * AtteUserId (whose records to fetch) and mon (the month shown in the title), and they read the
 * session UserId and Key from the "userinfo" preferences. The list rows and the counts come from
 * separate asynchronous replies, so either may arrive first. The month buttons and a returned user
 * selection each clear the rows and then issue both requests again with the updated fields.
 */
package com.pelsano.activity.kqdk;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.JsonUtil;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.LoginActivity;
import com.pelsano.activity.activity.SysApplication;
import com.pelsano.activity.activity.TopActivity;
import com.pelsano.activity.adapter.AtteClockAdapter;
import com.pelsano.activity.utils.MyLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AtteClockListActivity extends TopActivity implements View.OnClickListener {
    TextView AM_Address;
    TextView AmTime;
    TextView EarlyRemark;
    TextView LateRemark;
    TextView PM_Address;
    TextView PmTime;
    private AtteClockAdapter adapter;
    TextView clockin;
    Button down_day;
    SharedPreferences.Editor editor;
    TextView head_title;
    ListView listview;
    /**
     * Rows shared by the adapter, the row-click handler and getattelist. Each row is a map built
     * by JsonUtil.jsonObj2Map from one element of the reply's "Data" array. The list is cleared
     * before every reload so that new rows are not appended to the old month.
     */
    private List<Map<String,String>> list = null;
    ImageView more;
    TextView out;
    SharedPreferences sharedPreferences;
    TextView text1;
    TextView text2;
    TextView text3;
    TextView text4;
    TextView text5;
    TextView text6;
    TextView text7;
    Button up_day;
    /**
     * Month offset sent as CurrDay: 0 for the current month, and up_day takes it to -1, -2 and so
     * on. down_day disables itself when a press brings it back to 0.
     */
    int CurrDay = 0;
    /**
     * Empty while showing the logged-in user's own records. onActivityResult fills it from the
     * "AuditUserId" preference.
     */
    String AtteUserId = "";
    /**
     * Calendar.MONTH counts from 0, so the +1 gives 1 to 12; for March, 2 + 1 = 3. onClick moves
     * it in step with CurrDay.
     */
    int mon =Calendar.getInstance().get(Calendar.MONTH) + 1;
    /**
     * Becomes true once another user has been chosen. The title then takes its name from
     * "AuditUser" instead of "RealName".
     */
    boolean flag = false;

    
    /**
     * Registering with SysApplication lets its exit() close this screen when a reply reports an
     * invalid session.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atteclock_list);
        SysApplication.getInstance().addActivity(this);
        initData();
    }
    
    /**
     * Views must be looked up before attecount and getattelist run, because their callbacks write
     * into text1 to text7 and into the adapter's list.
     */
    public void initData() {
        this.list = new ArrayList();
        // MODE_PRIVATE makes the "userinfo" preferences private to this app. UserId, Key, RealName and
        // the audit fields are all read from them.
        this.sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        this.editor = this.sharedPreferences.edit();
        this.head_title = ((TextView) findViewById(R.id.head_title));
        this.head_title.setText(this.sharedPreferences.getString("RealName", "") + this.mon + "月考勤");
        this.listview = ((ListView) findViewById(R.id.listview));
        // Binds the row keys Day, WeekDay, AmSignTime and PmSignTime to the matching item views.
        // The getView override recolours the two sign-time cells on every bind, because recycled
        // views would otherwise keep colours from a previous row.
        this.adapter = new AtteClockAdapter(this, this.list, R.layout.atteclock_list_item, new String[]{"Day", "WeekDay", "AmSignTime", "PmSignTime"}, new int[]{R.id.Day, R.id.WeekDay, R.id.AmSignTime, R.id.PmSignTime}) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                TextView view1 = (TextView) view.findViewById(R.id.AmSignTime);
                TextView view2 = (TextView) view.findViewById(R.id.PmSignTime);
                // An empty colour string falls back to the app's default text colour. Any other
                // value goes to Color.parseColor, so it must be a form that method accepts, such
                // as "#RRGGBB". Every row map must hold all four colour keys, or the
                // equals call fails.
                if(AtteClockListActivity.this.list.get(position).get("AMFontColor").equals("")){
                    view1.setTextColor(AtteClockListActivity.this.getResources().getColor(R.color.maop_text_color));
                } else {
                    view1.setTextColor(Color.parseColor(AtteClockListActivity.this.list.get(position).get("AMFontColor")));
                }

                if(AtteClockListActivity.this.list.get(position).get("AMbgColor").equals("")){
                    view1.setBackgroundColor(AtteClockListActivity.this.getResources().getColor(R.color.white));
                }else{
                    view1.setBackgroundColor(Color.parseColor(AtteClockListActivity.this.list.get(position).get("AMbgColor")));
                }

                if(AtteClockListActivity.this.list.get(position).get("PMFontColor").equals("")){
                    view2.setTextColor(AtteClockListActivity.this.getResources().getColor(R.color.maop_text_color));
                } else{
                    view2.setTextColor(Color.parseColor(AtteClockListActivity.this.list.get(position).get("PMFontColor")));
                }

                if(AtteClockListActivity.this.list.get(position).get("PMbgColor").equals("")) {
                    view2.setBackgroundColor(AtteClockListActivity.this.getResources().getColor(R.color.white));
                } else{
                    view2.setBackgroundColor(Color.parseColor(AtteClockListActivity.this.list.get(position).get("PMbgColor")));
                }
                return view;
            }
        };

        this.listview.setAdapter(this.adapter);
        this.up_day = ((Button) findViewById(R.id.up_day));
        this.down_day = ((Button) findViewById(R.id.down_day));
        this.more = ((ImageView) findViewById(R.id.more));
        this.text1 = ((TextView) findViewById(R.id.text1));
        this.text2 = ((TextView) findViewById(R.id.text2));
        this.text3 = ((TextView) findViewById(R.id.text3));
        this.text4 = ((TextView) findViewById(R.id.text4));
        this.text5 = ((TextView) findViewById(R.id.text5));
        this.text6 = ((TextView) findViewById(R.id.text6));
        this.text7 = ((TextView) findViewById(R.id.text7));
        this.AmTime = ((TextView) findViewById(R.id.AmTime));
        this.PmTime = ((TextView) findViewById(R.id.PmTime));
        this.clockin = ((TextView) findViewById(R.id.clockin));
        this.LateRemark = ((TextView) findViewById(R.id.LateRemark));
        this.AM_Address = ((TextView) findViewById(R.id.AM_Address));
        this.out = ((TextView) findViewById(R.id.out));
        this.EarlyRemark = ((TextView) findViewById(R.id.EarlyRemark));
        this.PM_Address = ((TextView) findViewById(R.id.PM_Address));

        // Clicking a row copies that day's details into the panel below the list.
        this.listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // setTip records the selected position in the adapter, and notifyDataSetChanged
                // redraws the rows so the selection is shown.
                AtteClockListActivity.this.adapter.setTip(position);
                AtteClockListActivity.this.adapter.notifyDataSetChanged();
                AtteClockListActivity.this.AmTime.setText(AtteClockListActivity.this.list.get(position).get("AmTime"));
                AtteClockListActivity.this.PmTime.setText(AtteClockListActivity.this.list.get(position).get("PmTime"));
                AtteClockListActivity.this.clockin.setText(AtteClockListActivity.this.list.get(position).get(""));
                AtteClockListActivity.this.LateRemark.setText(AtteClockListActivity.this.list.get(position).get("LateRemark"));
                AtteClockListActivity.this.AM_Address.setText(AtteClockListActivity.this.list.get(position).get("AM_Address"));
                AtteClockListActivity.this.EarlyRemark.setText(AtteClockListActivity.this.list.get(position).get("EarlyRemark"));
                AtteClockListActivity.this.PM_Address.setText(AtteClockListActivity.this.list.get(position).get("PM_Address"));

                // Any value other than "0", including an empty string, selects the late/early
                // labels. A row without an "isLate" key throws on equals.
                if(AtteClockListActivity.this.list.get(position).get("isLate").equals("0")){
                    AtteClockListActivity.this.clockin.setText("已签到 " + AtteClockListActivity.this.list.get(position).get("AmSignTime"));
                    AtteClockListActivity.this.out.setText("已签退 " + AtteClockListActivity.this.list.get(position).get("PmSignTime"));
                } else {
                    AtteClockListActivity.this.clockin.setText("已签到(迟到) " + AtteClockListActivity.this.list.get(position).get("AmSignTime"));
                    AtteClockListActivity.this.out.setText("已签退(早退) " + AtteClockListActivity.this.list.get(position).get("PmSignTime"));
                }
            }
        });
        this.up_day.setOnClickListener(this);
        this.down_day.setOnClickListener(this);
        this.more.setOnClickListener(this);
        // Both requests start here with CurrDay 0 and an empty AtteUserId, so the first screen
        // shows the current month for the logged-in user.
        attecount();
        getattelist();
    }

    /**
     * Appends this month's day rows to list and shows a progress dialog while the request runs.
     */
    public void getattelist() {
        RequestParams params = new RequestParams();
        params.put("method", "getattelist");
        params.put("userid", this.sharedPreferences.getString("UserId", ""));
        params.put("Key", this.sharedPreferences.getString("Key", ""));
        params.put("CurrDay", CurrDay + "");
        // The AtteUserId parameter is left out entirely when no other user has been chosen.
        if (!this.AtteUserId.equals("")) {
            params.put("AtteUserId", this.AtteUserId);
        }
        // The request URL is the "networkAddr" value saved in the "userinfo" preferences.
        HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler() {
            public void onStart(String url) {
                MyLogger.showloge("===" + url);
                AtteClockListActivity.this.showProgressDialog();
            }

            public void onSuccess(JSONObject response) {
                try {
                    // Status "0" is treated as a rejected session. The server's message is shown,
                    // the login screen is started and every registered activity is closed.
                    if ("0".equals(response.getString("Status"))) {
                        AtteClockListActivity.this.showToast(response.getString("Message"));
                        AtteClockListActivity.this.startActivity(new Intent(AtteClockListActivity.this.getApplicationContext(), LoginActivity.class));
                        SysApplication.getInstance().exit();
                    } else {
                        JSONArray jsonArray = response.getJSONArray("Data");
                        // Rows are added in the order of the "Data" array. A JSONException on any
                        // element stops the loop, and the rows already added stay in the list.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            AtteClockListActivity.this.list.add(JsonUtil.jsonObj2Map(jsonArray.getJSONObject(i)));
                        }
                    }
                } catch (JSONException e) {
                }
                // Runs after both branches and after a JSON error, so the list view always
                // reflects whatever list now holds.
                AtteClockListActivity.this.adapter.notifyDataSetChanged();
                 
            }

            // The dialog is removed in both onFinish and onFailure, which covers completion of the
            // request whether it succeeds or fails.
            public void onFinish(String url) {
                AtteClockListActivity.this.removeProgressDialog();
            }

            public void onFailure(Throwable error) {
                AtteClockListActivity.this.removeProgressDialog();
            }
        });
    }

    
    /**
     * Fetches the month's totals (late, early, leave, travel, overtime, out and absent) into text1
     * to text7, without a progress dialog.
     */
    public void attecount() {
        RequestParams params = new RequestParams();
        params.put("method", "attecount");
        params.put("userid", this.sharedPreferences.getString("UserId", ""));
        params.put("Key", this.sharedPreferences.getString("Key", ""));
        params.put("CurrDay", CurrDay + "");
        // Unlike getattelist, this request always sends AtteUserId, as an empty string for the
        // user's own records.
        params.put("AtteUserId", this.AtteUserId);
        HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler() {
            public void onStart(String url) {
                MyLogger.showloge("===" + url);
            }

            public void onSuccess(JSONObject response) {
                try {
                    if ("0".equals(response.getString("Status"))) {
                        AtteClockListActivity.this.showToast(response.getString("Message"));
                        AtteClockListActivity.this.startActivity(new Intent(AtteClockListActivity.this.getApplicationContext(), LoginActivity.class));
                        SysApplication.getInstance().exit();
                    } else {
                        // Each count is read with getString, so a missing key throws and leaves
                        // the fields after it unchanged.
                        JSONObject jsonObject = response.getJSONObject("Data");
                        AtteClockListActivity.this.text1.setText(jsonObject.getString("Late"));
                        AtteClockListActivity.this.text2.setText(jsonObject.getString("Early"));
                        AtteClockListActivity.this.text3.setText(jsonObject.getString("Leave"));
                        AtteClockListActivity.this.text4.setText(jsonObject.getString("Travel"));
                        AtteClockListActivity.this.text5.setText(jsonObject.getString("OverTime"));
                        AtteClockListActivity.this.text6.setText(jsonObject.getString("GoOut"));
                        AtteClockListActivity.this.text7.setText(jsonObject.getString("Absent"));
                    }
                } catch (JSONException e) {
                }
            }

            // On failure nothing is updated, so the counts from the previous month stay on screen.
            public void onFailure(Throwable error) {
            }


            public void onFinish(String url) {
            }
        });
    }

    
    public void doBack(View v) {
        finish();
    }

    
    /**
     * Only resultCode 1 counts as a user having been chosen. The selection is read from the
     * "AuditUserId" and "AuditUser" preferences, not from the returned Intent, and CurrDay and mon
     * keep their current values.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1) {
            this.flag = true;
            this.AtteUserId = this.sharedPreferences.getString("AuditUserId", "");
            this.head_title.setText(this.sharedPreferences.getString("AuditUser", "") + this.mon + "月考勤");
            // Clearing first keeps the chosen user's rows from being appended to the previous
            // user's rows.
            this.list.clear();
            getattelist();
            attecount();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.down_day:
                // Moves one month forward; the month shown in the title advances with it.
                this.CurrDay++;
                // The title month wraps from December to January.
                this.mon = this.mon % 12 + 1;
                if (!this.flag) {
                    this.head_title.setText(this.sharedPreferences.getString("RealName", "") + this.mon + "月考勤");
                } else {
                    this.head_title.setText(this.sharedPreferences.getString("AuditUser", "") + this.mon + "月考勤");
                }
                // Reaching offset 0 greys out and disables down_day, so forward navigation stops
                // at the current month.
                if (this.CurrDay == 0) {
                    this.down_day.setBackgroundResource(R.drawable.head_btn_gray);
                    this.down_day.setEnabled(false);
                    this.down_day.setTextColor(getResources().getColor(R.color.maop_right_text_color));
                }
                this.list.clear();
                getattelist();
                attecount();
                return;
            case R.id.more:
                // Request code 1 is passed on, but onActivityResult checks only the result code.
                startActivityForResult(new Intent(this, TitleRightActivity.class), 1);
                return;
            case R.id.up_day:
                // Going back has no lower bound. Both the offset and the title month drop by one
                // on every press, with the month wrapping from January to December.
                this.CurrDay--;
                // Adding 10 and wrapping subtracts one month within 1 to 12: mon 5 gives (5 + 10)
                // % 12 + 1 = 4, and mon 1 gives (1 + 10) % 12 + 1 = 12.
                this.mon = (this.mon + 10) % 12 + 1;
                if (!this.flag) {
                    this.head_title.setText(this.sharedPreferences.getString("RealName", "") + this.mon + "月考勤");
                } else {
                    this.head_title.setText(this.sharedPreferences.getString("AuditUser", "") + this.mon + "月考勤");
                }
                // Any step back leaves the current month, so down_day is re-enabled and its active
                // look restored.
                this.down_day.setBackgroundResource(R.drawable.head_btn);
                this.down_day.setEnabled(true);
                this.down_day.setTextColor(getResources().getColor(R.color.white));
                this.list.clear();
                getattelist();
                attecount();
                return;
            default:
                return;
        }
    }
}
