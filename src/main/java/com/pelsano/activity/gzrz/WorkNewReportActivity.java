/*
 * Screen for writing a new work report or editing an existing one, and posting it to the server.
 * The RepoClassNo intent extra selects the report type (0 to 4) and decides the title and the date
 * range. initData wires the views and loads values from the intent extras. The approver's name and
 * id live in the "userinfo" SharedPreferences rather than in fields: initData and onActivityResult
 * write them, and Repoadd reads them back. Pictures take this path: a permission request, the
 * picker (request 3001), compression in tiny, then uploads and the adapter, and Repoadd attaches
 * them as files.
 */
package com.pelsano.activity.gzrz;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.abs.kit.KitLog;
import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.SharedPreferecesUtil;
import com.dorroro.adapter.AddPicAdapter;
import com.dorroro.bean.PhoneBookBean;
import com.dorroro.bean.Upload;
import com.dorroro.dialog.DialogUtil;
import com.dorroro.permissions.Permission;
import com.dorroro.ui.PhoneBookUI;
import com.dorroro.utils.MatisseTools;
import com.dorroro.utils.Tools;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.LoginActivity;
import com.pelsano.activity.activity.SysApplication;
import com.pelsano.activity.activity.TopActivity;
import com.pelsano.activity.pic.Bimp;
import com.pelsano.activity.utils.DateUtil;
import com.pelsano.activity.utils.MyLogger;
import com.pelsano.activity.utils.RegexValidateUtil;
import com.pelsano.activity.utils.TimeUtils;
import com.zhihu.matisse.Matisse;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 新建日报，或者我的汇报
 * 
 */
public class WorkNewReportActivity extends TopActivity implements
    View.OnClickListener {
    EditText content;
    TextView text, ok_btn;
    ImageView email_add;
    LinearLayout layout_begin_time, layout_end_time, lyaout_spr;
    TextView begin_time, end_time;
    TextView spr_text;
    RecyclerView noRecyclerView;
    AddPicAdapter picAdapter;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Chosen notify recipients, passed to the phone book so they show as preselected. Entries
     * built from ids in initData carry only UserId.
     */
    ArrayList<PhoneBookBean.DataBean> clist = null;
    /**
     * Comma-separated user ids of the notify recipients, sent as InformUserId. It is null when the
     * intent has no InformUserId extra.
     */
    String ids = null;
    /**
     * Used only to seed the date picker dialogs with the current date, which initData sets at its
     * end.
     */
    Calendar mycalendar = Calendar.getInstance(Locale.CHINA);// 获取当前日期;
    Date mydate = null;
    DatePickerDialog dpd = null;
    /**
     * Empty for a new report; holds the intent's RepoId when editing. It is sent unchanged in
     * Repoadd.
     */
    String RepoId = "";
    /**
     * Working list of pictures. It is rebuilt before each pick, compressed files are appended to
     * it, and the whole list is handed to the adapter.
     */
    private List<Upload> uploads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_new_report);
        SysApplication.getInstance().addActivity(this);
        initData();
    }

    public void initData() {
        uploads = new ArrayList<>();
        clist = new ArrayList<PhoneBookBean.DataBean>();
        // Shared store through which the approver passes from the intent or the phone book to
        // Repoadd.
        sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        TextView head_title = (TextView) findViewById(R.id.head_title);
        content = (EditText) findViewById(R.id.content);
        text = (TextView) findViewById(R.id.text);
        ok_btn = (TextView) findViewById(R.id.ok_btn);
        email_add = (ImageView) findViewById(R.id.email_add);
        layout_begin_time = (LinearLayout) findViewById(R.id.layout_begin_time);
        layout_end_time = (LinearLayout) findViewById(R.id.layout_end_time);
        lyaout_spr = (LinearLayout) findViewById(R.id.lyaout_spr);
        begin_time = (TextView) findViewById(R.id.begin_time);
        // Both dates start at today, then getDate and, when editing, the intent extras overwrite
        // them.
        begin_time.setText(new TimeUtils().getNowTime("yyyy-MM-dd"));
        end_time = (TextView) findViewById(R.id.end_time);
        end_time.setText(new TimeUtils().getNowTime("yyyy-MM-dd"));
        spr_text = (TextView) findViewById(R.id.spr_text);
        spr_text.setText(sharedPreferences.getString("AuditUser", ""));
        noRecyclerView = (RecyclerView) findViewById(R.id.noRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        noRecyclerView.setLayoutManager(linearLayoutManager);
        picAdapter = new AddPicAdapter(this);
        picAdapter.setItemIconOnclick(new AddPicAdapter.ItemIconOnclick() {
            @Override
            public void onClick(Upload upload) {
                // The picker opens only if the permission is granted; otherwise a dialog names the
                // camera and storage permissions.
                requestTakePhoto().subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            // Rebuilds uploads as the adapter's current pictures minus the clicked
                            // item, so that newly compressed files append to this list before it
                            // goes back to addPic.
                            uploads.clear();
                            uploads.addAll(picAdapter.getPicList());
                            uploads.remove(upload);
                            // Request code 3001 is handled in onActivityResult. The limit is 4
                            // minus the adapter's list size, so with one entry the picker allows
                            // three.
                            MatisseTools.takePicture(WorkNewReportActivity.this, 3001,
                                4 - picAdapter.getPicList().size());
                        } else {
                            DialogUtil.showPermissionDeniedDialog(WorkNewReportActivity.this, "拍照|文件存储");
                        }
                    }
                });

            }
        });
        picAdapter.setMaxCount(3);
        noRecyclerView.setAdapter(picAdapter);
        // Remarks is only a first value; when editing, JobContent replaces it below.
        content.setText(getIntent().getStringExtra("Remarks"));
        // Any other RepoClassNo leaves the layout's own title.
        switch (getIntent().getIntExtra("RepoClassNo", 0)) {
            case 0:
                head_title.setText("新建日报");
                break;
            case 1:
                head_title.setText("新建周报");
                break;
            case 2:
                head_title.setText("新建月报");
                break;
            case 3:
                head_title.setText("新建季报");
                break;
            case 4:
                head_title.setText("新建年报");
                break;
        }

        // A ParseException is only logged, leaving both dates at today.
        try {
            getDate(getIntent().getIntExtra("RepoClassNo", 0),
                new TimeUtils().getNowTime("yyyy-MM-dd"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        layout_begin_time.setOnClickListener(this);
        layout_end_time.setOnClickListener(this);
        lyaout_spr.setOnClickListener(this);
        email_add.setOnClickListener(this);
        ok_btn.setOnClickListener(this);
        mydate = new Date();
        mycalendar.setTime(mydate);
        // The RepoId extra must be present: non-empty means editing, and the saved dates, content
        // and report id are loaded. Both branches take the approver and notify recipients from the
        // extras.
        if (!getIntent().getStringExtra("RepoId").equals("")) {
            begin_time.setText(getIntent().getStringExtra("StartDate"));
            end_time.setText(getIntent().getStringExtra("EndDate"));
            content.setText(getIntent().getStringExtra("JobContent"));
            spr_text.setText(getIntent().getStringExtra("AuditUserName"));
            text.setText(getIntent().getStringExtra("InformUserName"));
            ids = getIntent().getStringExtra("InformUserId");
            RepoId = getIntent().getStringExtra("RepoId");
            // Stored because Repoadd reads the approver from preferences, not from spr_text.
            editor.putString("AuditUser", getIntent().getStringExtra("AuditUserName"));
            editor.putString("AuditUserId", getIntent().getStringExtra("AuditUserId"));
            editor.commit();
        } else {
            spr_text.setText(getIntent().getStringExtra("AuditUserName"));
            text.setText(getIntent().getStringExtra("InformUserName"));
            ids = getIntent().getStringExtra("InformUserId");
            editor.putString("AuditUser", getIntent().getStringExtra("AuditUserName"));
            editor.putString("AuditUserId", getIntent().getStringExtra("AuditUserId"));
            editor.commit();
        }

        // Splits ids into beans holding only UserId so the phone book can preselect them.
        // Full-width commas are normalised first, so "12，34" gives "12" and "34".
        if (!RegexValidateUtil.isNull(ids)) {
            String[] split = ids.replace("，", ",").split(",");
            for (String s : split) {
                KitLog.e(s);
                PhoneBookBean.DataBean dataBean = new PhoneBookBean.DataBean();
                dataBean.UserId = s;
                clist.add(dataBean);
            }
        }
    }

    /**
     * Compresses the picture in the background to RGB_565 with a size option of 100. On success
     * the output path joins uploads and the whole list is given to the adapter; a failed
     * compression adds nothing.
     */
    private void tiny(String picFile) {
        Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
        options.config = Bitmap.Config.RGB_565;
        options.size = 100;
        Tiny.getInstance().source(picFile).
            asFile().withOptions(options).compress(new FileCallback() {
            @Override
            public void callback(boolean isSuccess, String outfile, Throwable t) {
                if (isSuccess) {
                    KitLog.e(outfile);
                    uploads.add(new Upload(outfile));
                    picAdapter.addPic(uploads);
                }
            }
        });
    }

    /*
     * 根据汇报类型设置起止日期
     */
    public void getDate(int RepoClassNo, String time) throws ParseException {

        // The numeric fields also accept the date picker's unpadded months and days, such as "3"
        // for March.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");

        Date d1 = sf.parse(time);

        Calendar cd = Calendar.getInstance();

        cd.setTime(d1);

        switch (RepoClassNo) {
            case 0:
                begin_time.setText(sf.format(cd.getTime()));
                end_time.setText(sf.format(cd.getTime()));
                break;
            case 1:
                // A Sunday belongs to the week that ends on it, so the calendar steps back to
                // Saturday first. DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so without
                // this step a Sunday would move forward to the next Monday.
                if (Calendar.SUNDAY == cd.get(Calendar.DAY_OF_WEEK)) {
                    cd.add(Calendar.DATE, -1);
                }
                // Changing the first day of the week does not renumber DAY_OF_WEEK; it only
                // supplies MONDAY (2) for the offset. A Wednesday (4) moves back 2 days, a
                // Saturday (7) moves back 5, and adding 6 then gives Sunday.
                cd.setFirstDayOfWeek(Calendar.MONDAY);
                int day_of_week = cd.get(Calendar.DAY_OF_WEEK);
                cd.add(Calendar.DATE, cd.getFirstDayOfWeek() - day_of_week);
                String mondey = sf.format(cd.getTime());
                cd.add(Calendar.DATE, 6);
                String sunday = sf.format(cd.getTime());
                begin_time.setText(mondey);
                end_time.setText(sunday);
                break;
            case 2:
                cd.set(Calendar.DAY_OF_MONTH, 1);// 设为当前月的1号
                begin_time.setText(sf.format(cd.getTime()));
                // Because the day is already 1, adding a month cannot be clamped by a shorter
                // month.
                cd.add(Calendar.MONTH, 1);// 加一个月，变为下月的1号
                cd.set(Calendar.DAY_OF_MONTH, 0);// 减去一天，变为当月最后一天
                end_time.setText(sf.format(cd.getTime()));
                break;
            case 3:
                // The quarter bounds come from DateUtil using the parsed date d1.
                begin_time.setText(sf.format(DateUtil.getFirstDayOfQuarter(d1)));
                end_time.setText(sf.format(DateUtil.getLastDayOfQuarter(d1)));
                break;
            case 4:
                // Day 1 of the year, then December 31 of the same year.
                cd.set(Calendar.DAY_OF_YEAR, 1);
                begin_time.setText(sf.format(cd.getTime()));
                cd.set(Calendar.MONTH, Calendar.DECEMBER);
                cd.set(Calendar.DAY_OF_MONTH, 31);
                end_time.setText(sf.format(cd.getTime()));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result, for instance a cancelled screen, is ignored for every request code.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 2://接收返回的审批人
                // The approver reply to request 2. Only the label and preferences change, and
                // Repoadd uses the preferences.
                PhoneBookBean.DataBean dataBean = data.getParcelableExtra("phoneCallback");
                spr_text.setText(dataBean.RealName);
                editor.putString("AuditUser", dataBean.RealName);
                editor.putString("AuditUserId", dataBean.UserId);
                editor.commit();
                break;
            case 3://接收返回的知会人
                // The reply to request 3 replaces clist. Names and ids are joined with full-width
                // commas and the last one is trimmed, so two people give "A，B" and "12，34". An
                // empty selection gives empty strings.
                clist = data.getParcelableArrayListExtra("phoneCallback");
                StringBuilder stringBuilder = new StringBuilder();
                StringBuilder stringB = new StringBuilder();
                for (int i = 0; i < clist.size(); i++) {
                    stringBuilder.append(clist.get(i).RealName + "，");
                    stringB.append(clist.get(i).UserId + "，");
                }
                // 去掉末尾的分隔符
                if (stringBuilder.length() > 0) {
                    stringBuilder.setLength(stringBuilder.length() - 1);
                    stringB.setLength(stringB.length() - 1);
                }
                text.setText(stringBuilder.toString() + "");
                ids = stringB.toString();
                break;

            case 3001://选择图片后压缩
                // Each returned Uri is turned into a file path through the app's FileProvider
                // authority and compressed in the background.
                if (resultCode == RESULT_OK) {
                    List<Uri> uris = Matisse.obtainResult(data);
                    if (null != uris && uris.size() > 0) {
                        for (Uri uri : uris) {
                            String filePath = Tools.getUriToFilePath(this, "com.pelsano.activity.FileProvider", uri);
                            KitLog.e(filePath);
                            tiny(filePath);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 开始时间
            case R.id.layout_begin_time:
                // Both rows open the picker at today, not at the shown value. Datelistener
                // recomputes the whole range for the report type, so either row sets both fields.
                dpd = new DatePickerDialog(WorkNewReportActivity.this, Datelistener, mycalendar.get(Calendar.YEAR),
                    mycalendar.get(Calendar.MONTH),
                    mycalendar.get(Calendar.DAY_OF_MONTH));
                dpd.show();
                break;
            case R.id.layout_end_time:
                dpd = new DatePickerDialog(WorkNewReportActivity.this, Datelistener, mycalendar.get(Calendar.YEAR),
                    mycalendar.get(Calendar.MONTH),
                    mycalendar.get(Calendar.DAY_OF_MONTH));
                dpd.show();
                break;
            case R.id.lyaout_spr:
                // Request code 2 matches the approver case in onActivityResult.
                PhoneBookUI.startPhoneBook(WorkNewReportActivity.this, 1, true, false, 2);
                break;
            case R.id.email_add:
                // Passes clist so the current recipients come preselected; request code 3.
                PhoneBookUI.startPhoneBook(WorkNewReportActivity.this, clist, 2, true, true, 3);
                break;
            case R.id.ok_btn:
                // The content must be non-empty, then an approver name must be shown, before
                // submitting.
                if (content.getText().toString().equals("")) {
                    showToast("请输入总结内容");
                } else {
                    if (spr_text.getText().toString().equals("")) {
                        showToast("请选择审批人");
                    } else {
                        Repoadd();
                    }
                }
                break;
        }

    }

    private DatePickerDialog.OnDateSetListener Datelistener =
        new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker dp, int year, int month,
                int dayOfMonth) {
                // DatePicker months start at 0, hence the +1. The unpadded result, such as
                // "2024-3-5", is parsed by getDate.
                String time = year + "-" + (month + 1) + "-" + dayOfMonth;
                try {
                    getDate(getIntent().getIntExtra("RepoClassNo", 0), time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        };

    public void Repoadd() {
        RequestParams params = new RequestParams();
        // Empty for a new report; otherwise the id of the report being edited.
        params.put("RepoId", RepoId);
        params.put("InformUserId", ids);
        params.put("InformUserName", text.getText().toString());
        // The approver comes from preferences, where initData or onActivityResult last wrote it.
        params.put("AuditUserName", sharedPreferences.getString("AuditUser", ""));
        params.put("AuditUserId", sharedPreferences.getString("AuditUserId", ""));
        params.put("StartDate", begin_time.getText().toString());
        params.put("EndDate", end_time.getText().toString());
        // The report type is sent as a string, defaulting to "0" (daily).
        params.put("RepoClassNo", "" + getIntent().getIntExtra("RepoClassNo", 0));
        params.put("JobContent", content.getText().toString());
        // Each adapter picture becomes a file field Pic0, Pic1, and so on. An exception stops
        // attaching the rest, but the request is still sent.
        try {
            for (int i = 0; i < picAdapter.getPicList().size(); i++) {
                Upload upload = picAdapter.getPicList().get(i);
                params.put("Pic" + i, new File(upload.filePath));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        KitLog.e(params);
        // The request URL is the stored networkAddr followed by the method, user id, key and
        // typeVer query parameters.
        HttpUtil.post(SharedPreferecesUtil.getString(getApplicationContext(),
            "userinfo", "networkAddr")
            + "method=Repoadd&" + "userid="
            + SharedPreferecesUtil.getString(this, "userinfo", "UserId")
            + "&key="
            + SharedPreferecesUtil
            .getString(this, "userinfo", "Key")
            + "&typeVer=1", params, new JsonHttpResponseHandler() {
            @Override
            public void onStart(String url) {
                showProgressDialog("提交中...");
            }

            @Override
            public void onSuccess(JSONObject response) {
                MyLogger.showloge("===" + response);
                try {
                    // Status "0" shows the server message, opens LoginActivity and calls
                    // SysApplication's exit. Any other status counts as success.
                    if ("0".equals(response.getString("Status"))) {
                        showToast(response.getString("Message"));
                        Intent intent = new Intent(getApplicationContext(),
                            LoginActivity.class);
                        startActivity(intent);
                        SysApplication.getInstance().exit();
                    } else {
                        showToast("提交成功");
                        // When editing, result code 1 is returned to the caller before finishing.
                        if (!getIntent().getStringExtra("RepoId").equals("")) {
                            setResult(1, new Intent(getApplicationContext(),
                                WorkMySubmitActivity.class));
                        }
                        finish();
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
                // A network failure shows a toast and closes the progress dialog; the screen stays
                // open so the user can resubmit.
                showToast("您的网络不给力呀");
                removeProgressDialog();
            }
        });
    }

    /**
     * Returns "" for null; any other input comes back unchanged.
     */
    public String getString(String msg) {
        if (msg == null) {
            return "";
        } else {
            for (int i = msg.length() - 1; i > 0; i--) {
                msg.charAt(i);
            }
        }
        return msg;
    }

    @Override
    public void doBack(View view) {
        // Clears the shared Bimp.drr list before leaving.
        Bimp.drr.clear();
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Handles Back on ACTION_DOWN: it finishes, clears Bimp.drr and returns true, so the
        // default back handling never runs.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                finish();
                Bimp.drr.clear();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Formats epoch milliseconds as a 14-digit yyyyMMddHHmmss string in the default time zone.
     */
    public String getTimeName(long num) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date(num);
        return sDateFormat.format(date);
    }

}
