/*
 * Builds and submits a new task. The user picks start and end times, a task class, executors from
 * a phone book, some text and photos. On creation it fills in default times and sends two GET
 * requests. TaskLoading fills in a default executor, and taskclass loads the class list and
 * preselects its first entry. The selection is kept in sids, id and ti, and taskadd sends it with
 * the photos as a multipart POST. Photo paths live in the static Bimp.drr list, which is shared
 * with SelectPhotoActivity and cleared on back or after a successful submit. Any response whose
 * Status is "0" shows its message, opens the login screen and exits the application.
 */
package com.pelsano.activity.task;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.pelsano.activity.photo.SelectPhotoActivity;
import com.pelsano.activity.pic.Bimp;
import com.pelsano.activity.utils.ImageUtil;
import com.pelsano.activity.utils.MyLogger;
import com.pelsano.activity.utils.TimeUtils;
import com.timepicker.TimePickerDialog;
import com.timepicker.data.Type;
import com.timepicker.listener.OnDateSetListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskReleaseActivity extends TopActivity implements
        View.OnClickListener {
    private GridAdapter adapter;
    private GridView noScrollgridview;
    LinearLayout layout_begin_time,layout_end_time,layout_check,layout_type;
    TextView begin_time,ok_btn,end_time,time;
    TextView text;
    TextView task_type;
    /**
     * Contacts returned by the phone book. They are passed back into PhoneBookUI when it is
     * reopened, so the earlier choice can be reused.
     */
    ArrayList<PhoneBookBean.DataBean> clist = null;
    SharedPreferences sharedPreferences;
    EditText content;
    /**
     * Comma-joined user ids of the chosen executors, taken either from the TaskLoading default or
     * from the phone book. Null means none has been chosen, and ok_btn then refuses to submit.
     */
    String sids = null;
    /**
     * Id and name of the chosen task class. Both stay empty strings until taskclass returns at
     * least one class or the user picks one.
     */
    String id = "";
    String ti = "";
    SharedPreferences.Editor editor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_release);
        initData();
    }

    /**
     * Wires up the views, sets the default times, then starts the two requests. The requests run
     * asynchronously, so their responses may arrive in either order.
     */
    public void initData() {
        String SHARE_NAME = "userinfo";
        int SHARE_MODE = Context.MODE_PRIVATE;
        sharedPreferences = getSharedPreferences(SHARE_NAME, SHARE_MODE);
        editor = sharedPreferences.edit();
        TextView head_title = (TextView) findViewById(R.id.head_title);
        head_title.setText("发布任务");
        text = (TextView) findViewById(R.id.text);
        ok_btn = (TextView) findViewById(R.id.ok_btn);
        begin_time = (TextView) findViewById(R.id.begin_time);
        // Start defaults to now and end to TimeUtils.getNextTime. The duration label is
        // TimeUtils.getTwoDay of end against start, followed by the day suffix.
        begin_time.setText(TimeUtils.getNowTime("yyyy-MM-dd HH:mm"));
        end_time = (TextView) findViewById(R.id.end_time);
        end_time.setText(TimeUtils.getNextTime("yyyy-MM-dd HH:mm"));
        time = (TextView) findViewById(R.id.time);
        time.setText(TimeUtils.getTwoDay(TimeUtils.getNextTime("yyyy-MM-dd HH:mm"),TimeUtils.getNowTime("yyyy-MM-dd HH:mm"))+"天");
        task_type = (TextView) findViewById(R.id.task_type);
        content = (EditText) findViewById(R.id.content);
        layout_begin_time = (LinearLayout) findViewById(R.id.layout_begin_time);
        layout_end_time = (LinearLayout) findViewById(R.id.layout_end_time);
        layout_check = (LinearLayout) findViewById(R.id.layout_check);
        layout_type = (LinearLayout) findViewById(R.id.layout_type);
        noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
        // A transparent selector stops the grid from drawing its default highlight on touched
        // tiles.
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new GridAdapter(this);
        noScrollgridview.setAdapter(adapter);
        // Every tile, photo or add tile, opens SelectPhotoActivity without passing its position.
        // That screen edits Bimp.drr directly.
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(),
                        SelectPhotoActivity.class);
                startActivity(intent);
            }
        });
        layout_begin_time.setOnClickListener(this);
        layout_end_time.setOnClickListener(this);
        layout_check.setOnClickListener(this);
        ok_btn.setOnClickListener(this);
        layout_type.setOnClickListener(this);
        TaskLoading();
        taskclass();
    }

    /**
     * Refreshes the grid when returning from SelectPhotoActivity, which may have changed Bimp.drr.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null)
            adapter.update();
    }

    /**
     * Shows one tile per path in Bimp.drr, followed by a trailing add tile. Refreshes go through
     * its own Handler.
     */
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int selectedPosition = -1;
        private boolean shape;


        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void update() {
            loading();
        }

        @Override
        public int getCount() {
            // One extra slot for the add tile. With two photos there are three tiles: positions 0
            // and 1 are photos and position 2 is the add tile.
            return (Bimp.drr.size() + 1);
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled views keep their ViewHolder in the tag, so findViewById runs only once per
            // inflated view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_grida,
                        parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Visibility is reset because a recycled view may have been set to GONE when it last
            // served as a hidden add tile.
            holder.image.setVisibility(View.VISIBLE);

            if (position == Bimp.drr.size()) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(
                        getResources(), R.drawable.icon_addpic_unfocused));
                // Once three photos are held, the add tile lands at position 3 and is hidden, so
                // only the three photos show.
                if (position == 3) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                try {
                    // Each photo tile is decoded from its stored path through
                    // Bimp.revitionImageSize. On IOException the trace is printed and the tile
                    // keeps its previous image.
                    Bitmap bm = Bimp.revitionImageSize(Bimp.drr.get(position).toString());
                    holder.image.setImageBitmap(bm);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }

        /**
         * Created on the thread that builds the adapter (the UI thread in initData), so
         * notifyDataSetChanged runs on that thread's message queue. It refers to the outer adapter
         * field, which holds this same instance.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        adapter.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        /**
         * What code 1 is the only message the handler acts on, so update becomes a queued
         * notifyDataSetChanged.
         */
        public void loading() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    // Hides the session key before a request URL is written to the log
    private static String maskKey(String url) {
        if (url == null) {
            return null;
        }
        // Case-insensitive match on key= preceded by ? or &, replacing the value up to the next &.
        // For example, "...&key=abc&typeVer=1" becomes "...&key=***&typeVer=1".
        return url.replaceAll("(?i)([?&]key=)[^&]*", "$1***");
    }

    /**
     * Asks the server for the default executor, using the user id and Key stored in the "userinfo"
     * preferences. The executor's name goes into the label and their id into sids.
     */
    public void TaskLoading() {
        RequestParams params = new RequestParams();
        params.put("method", "TaskLoading");
        params.put("userid", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(),
                "userinfo", "networkAddr"), params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onStart(String url) {
                        MyLogger.showloge("===" + maskKey(url));
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            if ("0".equals(response.getString("Status"))) {
                                showToast(response.getString("Message"));
                                Intent it = new Intent(getApplicationContext(),
                                        LoginActivity.class);
                                startActivity(it);
                                SysApplication.getInstance().exit();
                            } else {
                                JSONArray jsonArray = response.getJSONArray("Data");
                                // Only the first element of Data is used. If Data is empty or
                                // lacks these fields, the JSONException is caught and the label
                                // and sids stay unchanged.
                                text.setText(jsonArray.getJSONObject(0).get("PerfUserName").toString());
                                sids = jsonArray.getJSONObject(0).get("PerfUserId").toString();
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                    }

                    @Override
                    public void onFinish(String url) {
                    }
                });
    }

    public String getString(String str) {
        if (str == null)
            return "";
        int len = str.length() - 1;
        while (len > 0) {
            str.charAt(len);
            len--;
        }
        return null;
    }

    /**
     * Clears the shared photo list so the next time this screen opens it starts with no photos.
     */
    @Override
    public void doBack(View view) {
        Bimp.drr.clear();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with non-null data is handled. The result code is not checked, and
        // other results go straight to super.
        if (requestCode == 1 && data != null) {
            clist = data.getParcelableArrayListExtra("phoneCallback");
            if (clist != null && !clist.isEmpty()) {
                StringBuilder stringBuilder = new StringBuilder();
                StringBuilder ids = new StringBuilder();
                for (int i = 0; i < clist.size(); i++) {
                    stringBuilder.append(clist.get(i).RealName + ",");
                    ids.append(clist.get(i).UserId + ",");
                }
                // Names and ids are each joined with a trailing comma, and the last character is
                // dropped. For example, A and B give "A,B," and then "A,B". The non-empty check
                // keeps substring from getting -1.
                text.setText("" + stringBuilder.toString().substring(0,stringBuilder.toString().length() - 1));
                sids = ids.toString().substring(0,ids.toString().length() - 1);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back key press finishes the screen and clears the photos, then returns true so the
        // default back handling does not run as well.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    Bimp.drr.clear();
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Formats a time in milliseconds as a 14-digit stamp down to the second. Photos saved in the
     * same second share the stamp and differ only by the index suffix added in taskadd.
     */
    @SuppressLint("SimpleDateFormat")
    public String getTimeName(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date(time);
        return format.format(date);
    }

    /**
     * Parallel arrays of class ids and names, indexed alike. They stay null until taskclass
     * succeeds, and the type dialog is only offered after that.
     */
    String[] ids = null;
    String[] titles = null;

    /**
     * Loads the task classes into ids and titles and preselects the first one. A network failure
     * shows a toast, while a JSON error leaves the earlier state in place.
     */
    public void taskclass() {
        RequestParams params = new RequestParams();
        params.put("method", "taskclass");
        params.put("userid", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(),"userinfo", "networkAddr"), params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onStart(String url) {
                        MyLogger.showloge("===" + maskKey(url));
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            if ("0".equals(response.getString("Status"))) {
                                showToast(response.getString("Message"));
                                Intent it = new Intent(getApplicationContext(),
                                        LoginActivity.class);
                                startActivity(it);
                                SysApplication.getInstance().exit();
                            }
                            // With an empty Data array both arrays have length 0. No class is
                            // preselected, and id and ti keep their earlier values.
                            JSONArray ar = response.getJSONArray("Data");
                            ids = new String[ar.length()];
                            titles = new String[ar.length()];
                            for (int i = 0; i < ar.length(); i++) {
                                ids[i] = ar.getJSONObject(i).getString("TaskClassId");
                                titles[i] = ar.getJSONObject(i).getString("TaskClassName");
                            }
                            if (titles.length >= 1) {
                                ti = titles[0];
                                id = ids[0];
                                task_type.setText("" + titles[0]);
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        showToast("您的网络不给力呀");
                    }

                    @Override
                    public void onFinish(String url) {
                    }
                });
    }

    /**
     * Sends the form as a multipart POST. The field texts, the chosen executors and the chosen
     * class go into params. The session user id and key go into the URL query, which is appended
     * to the base address with no separator added.
     */
    public void taskadd() {
        RequestParams params = new RequestParams();
        params.put("StartDate", begin_time.getText().toString());
        params.put("EndDate", end_time.getText().toString());
        params.put("UsersName", text.getText().toString());
        params.put("UsersId", sids);
        params.put("Remarks", content.getText().toString());
        params.put("TaskClassId", id);
        params.put("TaskClassName", ti);
        try {
            // The index is 1-based so the file suffix and the part name line up. The first photo
            // is saved as <stamp>_1.jpg and sent as Pic1.
            for (int i = 1; i <= Bimp.drr.size(); i++) {
                String dirPath = Environment.getExternalStorageDirectory() + "/test/photo/";
                String pathName = dirPath + getTimeName(System.currentTimeMillis()) + "_" + i + ".jpg";
                // ImageUtil.getimage writes a processed copy of each selected photo under
                // /test/photo/ on external storage, and that copy is the file sent.
                ImageUtil.getimage(Bimp.drr.get(i - 1), pathName, dirPath);
                File f = new File(pathName);
                params.put("Pic" + i, f);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            showToast("图片处理失败，请重新选择");
            return;
        }
        HttpUtil.post(SharedPreferecesUtil.getString(getApplicationContext()
                ,"userinfo", "networkAddr")+ "method=taskadd&userid=" + SharedPreferecesUtil.getString(this,
                "userinfo", "UserId") + "&key=" + SharedPreferecesUtil.getString(this,
                "userinfo","Key") + "&typeVer=1", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onStart(String url) {
                        showProgressDialog("提交中...");
                        MyLogger.showloge("=====" + maskKey(url));
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        MyLogger.showloge("===" + response);
                        try {
                            if ("0".equals(response.getString("Status"))) {
                                showToast(response.getString("Message"));
                                Intent it = new Intent(getApplicationContext(),
                                        LoginActivity.class);
                                startActivity(it);
                                SysApplication.getInstance().exit();
                            } else {
                                // On success the server message is shown, the photo list is
                                // cleared, and result code 1 is returned to the caller before the
                                // screen closes.
                                showToast(response.getString("Message"));
                                Bimp.drr.clear();
                                setResult(1);
                                finish();
                            }
                        } catch (JSONException e) {
                        }
                    }

                    // The progress dialog opened in onStart is dismissed in both onFinish and
                    // onFailure.
                    @Override
                    public void onFinish(String url) {
                        removeProgressDialog();
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        removeProgressDialog();
                    }
                });
    }

    /**
     * Index of the checked row in the type dialog, so reopening it shows the last choice. It
     * starts at 0, matching the first class that taskclass preselects.
     */
    int item;

    /**
     * The same "yyyy-MM-dd HH:mm" pattern as the default times, so picked values and defaults
     * compare alike in TimeUtils.
     */
    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_begin_time:
                initStratTimeDialog(new OnDateSetListener() {
                    @Override
                    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                        String text = getDateToString(millseconds);
                        begin_time.setText(text);
                        time.setText(TimeUtils.getDatePoor(end_time.getText().toString(),begin_time.getText().toString()));
                    }
                });
                break;
            case R.id.layout_end_time:
                initEndTimeDialog(new OnDateSetListener() {
                    @Override
                    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                        String text = getDateToString(millseconds);
                        // TimeUtils.getDatePoor returns "-1" for an end that it rejects against
                        // the start. In that case the end time and duration stay unchanged and the
                        // user is asked to pick again.
                        String t = TimeUtils.getDatePoor(text,begin_time.getText().toString());
                        if("-1".equals(t)){
                            showToast("请重新选择截止时间");
                        }else{
                            end_time.setText(text);
                            time.setText(t);
                        }
                    }
                });
                break;
            case R.id.layout_check:
                // Reopens the phone book with the current clist. The chosen contacts come back
                // through onActivityResult.
                PhoneBookUI.startPhoneBook(this, clist, 2, true, true, 1);
                break;
            case R.id.layout_type:
                // The dialog is only offered once taskclass has filled ids. Before that, tapping
                // does nothing.
                if (ids != null)
                    new AlertDialog.Builder(this)
                            .setTitle("请选择")
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setSingleChoiceItems(titles, item, new DialogInterface.OnClickListener() {
                                // Choosing a row updates item, ti, id and the label together, so
                                // the submitted class always matches what is shown.
                                public void onClick(DialogInterface dialog, int which) {
                                    item = which;
                                    ti = titles[which];
                                    id = ids[which];
                                    task_type.setText("" + titles[which]);
                                    dialog.dismiss();
                                }
                            }).show();
                break;
            case R.id.ok_btn:
                // Checks run in order and the first failure stops the submit: empty content, a
                // start later than the end (compare_date returns 1), then no executor.
                if(content.getText().toString().equals("")){
                    showToast("请输入任务内容");
                    return;
                }
                if(TimeUtils.compare_date(begin_time.getText().toString(),end_time.getText().toString())==1){
                    showToast("开始时间不能大于截止时间");
                    return;
                }
                if (sids == null) {
                    showToast("请选择执行人");
                    return;
                }else{
                    taskadd();
                }

                break;
        }
    }
    TimePickerDialog mStartDialogAll;
    TimePickerDialog mEndDialogAll;

    /**
     * The picker is built only on the first call, so the listener given then stays in use. Later
     * listeners are equivalent anonymous instances and have no effect. The range runs from the
     * epoch to 315360000000 ms ahead of build time, that is 3650 days.
     */
    private void initStratTimeDialog(OnDateSetListener listener) {
        if (mStartDialogAll == null)
            mStartDialogAll = new TimePickerDialog.Builder()
                    .setCallBack(listener)
                    .setCancelStringId("取消")
                    .setSureStringId("确认")
                    .setTitleStringId("开始时间")
                    .setYearText("年")
                    .setMonthText("月")
                    .setDayText("日")
                    .setHourText("时")
                    .setMinuteText("分")
                    .setCyclic(true)
                    .setMinMillseconds(0L)
                    .setMaxMillseconds(System.currentTimeMillis() + 315360000000l)
                    .setCurrentMillseconds(System.currentTimeMillis())
                    .setThemeColor(getResources().getColor(R.color.timepicker_toolbar_bg))
                    .setType(Type.MONTH_DAY_HOUR_MIN)
                    .setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                    .setWheelItemTextSelectorColor(getResources().getColor(R.color.timepicker_toolbar_bg))
                    .setWheelItemTextSize(12)
                    .build();
        mStartDialogAll.show(getSupportFragmentManager(), "allStart");
    }

    /**
     * The same lazy build as the start picker, with its own title and fragment tag. Keeping one
     * instance per picker stops repeated taps from stacking new dialogs.
     */
    private void initEndTimeDialog(OnDateSetListener listener) {
        if (mEndDialogAll == null)
            mEndDialogAll = new TimePickerDialog.Builder()
                    .setCallBack(listener)
                    .setCancelStringId("取消")
                    .setSureStringId("确认")
                    .setTitleStringId("结束时间")
                    .setYearText("年")
                    .setMonthText("月")
                    .setDayText("日")
                    .setHourText("时")
                    .setMinuteText("分")
                    .setCyclic(true)
                    .setMinMillseconds(0L)
                    .setMaxMillseconds(System.currentTimeMillis() + 315360000000l)
                    .setCurrentMillseconds(System.currentTimeMillis())
                    .setThemeColor(getResources().getColor(R.color.timepicker_toolbar_bg))
                    .setType(Type.MONTH_DAY_HOUR_MIN)
                    .setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                    .setWheelItemTextSelectorColor(getResources().getColor(R.color.timepicker_toolbar_bg))
                    .setWheelItemTextSize(12)
                    .build();
        mEndDialogAll.show(getSupportFragmentManager(), "allEnd");
    }

    /**
     * Formats picker milliseconds with sf, so the text placed in the time labels is in the format
     * that TimeUtils parses.
     */
    public String getDateToString(long time) {
        Date d = new Date(time);
        return sf.format(d);
    }
}
