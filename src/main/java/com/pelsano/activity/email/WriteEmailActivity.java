/*
 * Composes and sends an internal mail. Recipients chosen in the phone book picker come back
 * through onActivityResult and fill the text label and the ids string. Picture paths are read from
 * Bimp.drr and shown by GridAdapter, which is refreshed in initData and on every onRestart after
 * SelectPhotoActivity. Pressing send checks recipients, title and content in that order. mailwrite
 * then writes one file per picture and posts the fields and files to the server. Bimp.drr is
 * cleared by doBack, by the back key and by a send whose status is not "0", so a later compose
 * screen starts with an empty grid.
 */
package com.pelsano.activity.email;

import android.annotation.SuppressLint;
import android.content.Context;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the compose screen. Recipients come from the PhoneBookUI picker. Pictures come from the
 * shared static list Bimp.drr, which SelectPhotoActivity fills and this screen clears on leaving.
 */
public class WriteEmailActivity extends TopActivity implements View.OnClickListener {
    /**
     * Preferences file "userinfo"; only its RealName entry is read here, for the sender label.
     */
    SharedPreferences sharedPreferences;

    ImageView email_add;
    ImageView image_pic;
    TextView send_email;
    EditText Content;
    TextView RoleName;
    TextView text;
    EditText Title;


    /**
     * Last list returned by the phone book picker. It is null until the first pick and is handed
     * back to the picker each time it is opened again.
     */
    ArrayList<PhoneBookBean.DataBean> clist = null;
    /**
     * Recipient user ids joined with the full-width comma. It stays null until the picker returns,
     * and that null is what blocks sending in onClick.
     */
    String ids = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.write_email);
        SysApplication.getInstance().addActivity(this);
        initData();

    }


    public void initData() {

        sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);

        TextView head_title = (TextView) findViewById(R.id.head_title);
        head_title.setText("写邮件");


        send_email = (TextView) findViewById(R.id.send_email);
        text = (TextView) findViewById(R.id.text);
        email_add = (ImageView) findViewById(R.id.email_add);
        RoleName = (TextView) findViewById(R.id.RoleName);
        // Shows the stored RealName, or an empty label when the entry is missing.
        RoleName.setText(sharedPreferences.getString("RealName", ""));
        image_pic = (ImageView) findViewById(R.id.image_pic);
        Title = (EditText) findViewById(R.id.Title);
        Content = (EditText) findViewById(R.id.Content);

        email_add.setOnClickListener(this);
        image_pic.setOnClickListener(this);
        send_email.setOnClickListener(this);

        noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
        // A transparent selector means tapped cells show no highlight.
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new GridAdapter(this);
        // update() only posts a message. The handler later calls notifyDataSetChanged on the
        // adapter field, which is already assigned on the line above.
        adapter.update();
        noScrollgridview.setAdapter(adapter);
        // Any cell, picture or add icon, opens SelectPhotoActivity. The grid is re-read from
        // Bimp.drr in onRestart when the user comes back.
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(getApplicationContext(),
                        SelectPhotoActivity.class);
                startActivity(intent);

            }
        });


    }

    private GridView noScrollgridview;
    private GridAdapter adapter;

    @Override
    protected void onRestart() {
        // Re-reads Bimp.drr on return from another screen, because the picture list may have
        // changed while this screen was stopped.
        adapter.update();
        super.onRestart();
    }

    /**
     * Grid of the picked pictures plus one trailing add cell. It reads Bimp.drr directly on every
     * call and keeps no copy, so refreshing it only needs notifyDataSetChanged.
     */
    @SuppressLint("HandlerLeak")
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

        public int getCount() {
            // One cell per picture plus the add cell. With two pictures this returns 3, and
            // position 2 shows the add icon.
            return (Bimp.drr.size() + 1);
        }


        public Object getItem(int position) {

            return null;
        }

        public long getItemId(int position) {

            return 0;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.item_published_grida1,
                        parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Visibility is reset first because a recycled view may be an add cell that was hidden
            // earlier.
            holder.image.setVisibility(View.VISIBLE);
            // The add cell is the position just past the last picture.
            if (position == Bimp.drr.size()) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(
                        getResources(), R.drawable.icon_addpic_unfocused));
                // Position 3 here means Bimp.drr holds three entries; the add cell is then hidden
                // and only the three pictures show.
                if (position == 3) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                try {
                    // Each picture cell decodes its image from the stored path on every bind. An
                    // IOException is only printed, and the cell is returned as it is.
                    Bitmap bm =  Bimp.revitionImageSize(Bimp.drr.get(position).toString());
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
         * Created with the no-argument constructor, so it handles messages on the looper of the
         * thread that built the adapter. Message 1 refreshes the outer adapter field, which is
         * this same object once initData has run.
         */
        Handler handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 1:
                        adapter.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        /**
         * Posts message 1 instead of notifying in place, so the refresh happens on a later pass of
         * the looper.
         */
        public void loading() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    public String getString(String s) {
        String path = null;
        if (s == null)
            return "";
        for (int i = s.length() - 1; i > 0; i--) {
            s.charAt(i);
        }
        return path;
    }


    public void doBack(View v) {
        // Clears the picked pictures before closing, so a later compose screen starts with an
        // empty grid.
        Bimp.drr.clear();
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Request 1 is the phone book picker; it returns the picked people in "phoneCallback"
        // (no data when cancelled).
        switch (data == null ? 0 : requestCode) {
            case 1:
                // clist is replaced with the picker result. Names and ids are appended in the same
                // loop, so the nth name matches the nth id.
                clist = data.getParcelableArrayListExtra(PhoneBookUI.phoneCallback);

                StringBuilder sb = new StringBuilder();
                StringBuilder sid = new StringBuilder();
                for (int i = 0; i < clist.size(); i++) {
                    sb.append(clist.get(i).RealName + "，");
                    sid.append(clist.get(i).UserId + "，");
                }
                // Each entry is followed by a full-width comma, so the last character is cut;
                // picking A and B gives "A，B".
                text.setText("" + sb.toString().substring(0, sb.toString().length() - 1));
                // Same trimming for ids; ids 12 and 34 become "12，34".
                ids = sid.toString().substring(0, sid.toString().length() - 1);
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // A back key press closes the screen and clears the pictures. It returns true, so the
            // default back handling does not also run.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                finish();
                Bimp.drr.clear();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }


    /**
     * Formats a millisecond time as 14 digits, from year down to second, in the device's default
     * time zone. It is used for picture file names.
     */
    public String getTimeName(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date(time);
        return formatter.format(date);

    }

    /**
     * Sends the mail as a POST: four text fields, then one file entry per picture. The URL carries
     * the user id, the key and typeVer=1 as query parameters.
     */
    public void mailwrite() {
        RequestParams params = new RequestParams();

        // ToUsersName is the label text as shown, with names joined by full-width commas.
        params.put("ToUsersName", text.getText().toString());
        params.put("ToUsersId", ids);
        params.put("Title", Title.getText().toString());
        params.put("Content", Content.getText().toString());

        try {
            // Pictures are numbered from 1. With two pictures the loop writes <time>_1.jpg and
            // <time>_2.jpg under test/photo/ on external storage and attaches them as Pic1 and
            // Pic2. The index keeps names distinct when several are made within the same second.
            for (int i = 1; i <= Bimp.drr.size(); i++) {

                String avatorpath = Environment.getExternalStorageDirectory() + "/test/photo/";
                String url = avatorpath + getTimeName(System.currentTimeMillis()) + "_" + i + ".jpg";
                // ImageUtil.getimage receives the source path, the target file and its folder. The
                // file at url is what gets attached on the next line.
                ImageUtil.getimage(Bimp.drr.get(i - 1), url, avatorpath);
                params.put("Pic" + i, new File(url));
            }

        } catch (FileNotFoundException e) {
            // A missing file stops the whole send: a toast is shown and no request is made.
            e.printStackTrace();
            showToast("图片处理失败");
            return;
        }


        // The query is appended straight onto networkAddr, so the stored value must already end
        // where a parameter can follow.
        String surl = SharedPreferecesUtil.getString(getApplicationContext(), "userinfo",
                "networkAddr") + "method=mailwrite&userid=" + SharedPreferecesUtil.getString(this, "userinfo",
                "UserId") + "&key=" + SharedPreferecesUtil.getString(this, "userinfo", "Key") + "&typeVer=" + 1;

        // onStart shows the sending dialog, and both onFinish and onFailure remove it.
        HttpUtil.post(surl, params, new JsonHttpResponseHandler() {
            @Override
            public void onFinish(String url) {
                removeProgressDialog();
            }

            @Override
            public void onStart(String url) {
                showProgressDialog("发送中...");
            }

            @Override
            public void onFailure(Throwable error) {
                removeProgressDialog();
            }

            @Override
            public void onSuccess(JSONObject response) {
                MyLogger.showloge("===" + response);
                try {

                    // Status "0" shows the message, opens LoginActivity and calls exit(). Any
                    // other status counts as sent: the message is shown, the pictures are cleared
                    // and the screen closes. A reply without Status or Message is dropped without
                    // a toast.
                    String status = response.getString("Status");
                    if ("0".equals(status)) {
                        showToast(response.getString("Message"));
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                        SysApplication.getInstance().exit();
                    } else {
                        showToast(response.getString("Message"));
                        Bimp.drr.clear();
                        finish();
                    }
                } catch (JSONException e) {

                }
            }

        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.email_add:
                // Opens the picker with the current clist. Its answer comes back as request 1 in
                // onActivityResult.
                PhoneBookUI.startPhoneBook(this, clist, 2, true, true, 1);
                break;
            case R.id.image_pic:
                startActivity(new Intent(getApplicationContext(), SelectPhotoActivity.class));
                break;
            case R.id.send_email:
                // Checks run in this order and stop at the first failure. Only an exact empty
                // string counts as empty, so spaces alone pass.
                if (ids == null) {
                    showToast("请选择收件人");
                } else if (Title.getText().toString().equals("")) {
                    showToast("请输入主题");
                } else if (Content.getText().toString().equals("")) {
                    showToast("请输入邮件内容");
                } else {
                    mailwrite();
                }
                break;

        }
    }
}
