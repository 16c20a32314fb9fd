/*
 * Collects a reason for going out, up to three stamped photos and the current location, then posts
 * them as one sign-in request. Tapping an empty slot stores that slot in indexUpload and opens the
 * camera. The returned picture moves through a chain: setCamera draws it into an overlay with
 * time, date, user name and address and renders that on a worker thread; handler message 1 saves
 * it as a PNG on another thread; message 2 adds it to the gallery and JPEG-compresses it; tiny()
 * writes the final file path into indexUpload and adds a new empty slot. A progress dialog spans
 * the whole chain, and a new photo should not be started before the last one finishes, since all
 * steps share indexUpload.
 */
package com.dorroro.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.abs.kit.KitCheck;
import com.abs.kit.KitLog;
import com.abs.kit.KitSystem;
import com.amap.api.location.AMapLocation;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.bumptech.glide.Glide;
import com.dorroro.UserInfoManager;
import com.dorroro.base.MpBaseUI;
import com.dorroro.bean.CommenBean;
import com.dorroro.bean.Upload;
import com.dorroro.callback.HttpCallback;
import com.dorroro.camera.CameraParaUtil;
import com.dorroro.utils.BitmapUtils;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.DataApplication;
import com.pelsano.activity.adapter.BaseViewHolder;
import com.pelsano.activity.pic.Bimp;
import com.pelsano.activity.utils.RegexValidateUtil;
import com.pelsano.activity.utils.TimeUtils;
import com.pelsano.activity.wcdj.OutRegisterListActivity;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SingInUI extends MpBaseUI {


    @BindView(R.id.close)
    ImageView close;
    @BindView(R.id.take_photo)
    ImageView takePhoto;
    @BindView(R.id.Remark)
    EditText Remark;
    @BindView(R.id.btn_ok)
    Button btnOk;
    @BindView(R.id.out_sign_rv)
    RecyclerView outSignRv;

    private SignPicAdapter signPicAdapter;
    /**
     * Slot whose placeholder was tapped last; the photo chain writes its camera path and then its
     * compressed path here, so it must be set before the camera opens.
     */
    private Upload indexUpload;
    /**
     * Button label saved before submitting so that a failed request can put it back.
     */
    private CharSequence btnOkText;
    /**
     * Private "userinfo" store; only its "RealName" entry is read, to stamp the photo.
     */
    private SharedPreferences sharedPreferences;

    @Override
    protected boolean isBindBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_singn_in);
        ButterKnife.bind(this);
        sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        addr = findViewById(R.id.addr);
        Remark.setText(getIntent().getStringExtra("Remark"));
        // The address is shown only once it is known; onLocationChanged fills it later. It is also
        // stored under "address" for the photo stamp in setCamera.
        if (DataApplication.addrStr != null) {
            addr.setText(DataApplication.addrStr);
            KitSystem.putString("address",DataApplication.addrStr);
        }
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        outSignRv.setLayoutManager(mLinearLayoutManager);
        signPicAdapter = new SignPicAdapter(this);
        // A tap on an empty slot records that slot as the photo target before opening the camera.
        signPicAdapter.setItemIconOnclick(new ItemIconOnclick() {
            @Override
            public void onClick(Upload upload) {
                indexUpload = upload;
                startTakePhoto();
            }
        });
        outSignRv.setAdapter(signPicAdapter);
    }

    @OnClick(R.id.close)
    void close() {
        finish();
    }

    @OnClick(R.id.btn_ok)
    void btnOk() {
        // Submitting needs a known address and a non-empty reason. Otherwise it shows a toast and
        // returns. After that the button is disabled so a second tap cannot post the request
        // twice.
        if (DataApplication.addrStr == null) {
            showToast("未获取到当前地址");
            return;
        }
        if (Remark.getText().toString().equals("")) {
            showToast("外出事由不能为空");
            return;
        }
        btnOkText = btnOk.getText();
        btnOk.setText("提交中...");
        btnOk.setEnabled(false);
        atteoutsign();

    }


    /**
     * Callback the adapter uses to hand the tapped empty slot back to the activity.
     */
    public interface ItemIconOnclick {
        void onClick(Upload upload);
    }

    public void startTakePhoto() {
        // The extras ask the camera screen for quality 70, picture width 1536 and preview width
        // 1280. Request code 1501 is the only code that onActivityResult handles.
        Intent intent = new Intent(this, SydCameraUI.class);
        intent.putExtra(CameraParaUtil.picQuality, 70);
        intent.putExtra(CameraParaUtil.picWidth, 1536);
        intent.putExtra(CameraParaUtil.previewWidth, 1280);
        startActivityForResult(intent, 1501);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 取消或失败时直接返回
        if (resultCode == Activity.RESULT_CANCELED) {
            KitLog.i("操作取消!");
            return;
        } else if (resultCode != Activity.RESULT_OK) {
            KitLog.w("操作失败!");
            return;
        }
        // 相机拍照返回
        if (requestCode == 1501) {
            String picturePath = data.getStringExtra(CameraParaUtil.picturePath);
            // The raw camera path is stored at once, so if compression later fails the slot still
            // holds a photo and is not treated as empty.
            indexUpload.filePath = picturePath;
            //解码图片
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel instead of 4; a 1536×2048 picture takes about 6 MB
            // instead of 12 MB.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bm = BitmapFactory.decodeFile(picturePath, options);
            // The dialog stays up through watermarking, saving and compressing. It is removed in
            // tiny() or in saveMyBitmap on a write error.
            showProgressDialog();
            setCamera(bm);
            KitLog.d("onActivityResult bitmap.getByteCount(): " + bm.getByteCount());
            KitLog.d("onActivityResult picturePath: " + picturePath);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location is requested on every resume, not only when the screen is created.
        requestLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        super.onLocationChanged(aMapLocation);
        // The label is refreshed from the shared DataApplication.addrStr after the base class has
        // handled the update.
        if (DataApplication.addrStr != null) {
            addr.setText(DataApplication.addrStr);
        }
    }

    /**
     * Each Upload is one slot. An empty filePath shows the add icon and takes photo taps; a filled
     * one shows a thumbnail with a delete button.
     */
    private class SignPicAdapter extends RecyclerView.Adapter<BaseViewHolder> {

        private Context context;
        private ItemIconOnclick itemIconOnclick;

        public SignPicAdapter(Context context) {
            this.context = context;
            itemPicList = new ArrayList<>();
            addPic();
        }

        public void setItemIconOnclick(ItemIconOnclick itemIconOnclick) {
            this.itemIconOnclick = itemIconOnclick;
        }

        /**
         * A placeholder is appended only while fewer than three slots exist. This runs at
         * construction and after each photo: [] → [empty]; after photo A → [A, empty]; after B →
         * [A, B, empty]; after C → [A, B, C], with no slot left to add.
         */
        public void addPic() {
            if (itemPicList.size() < 3) {
                itemPicList.add(new Upload());
            }
            notifyDataSetChanged();
        }

        public void remove(Upload upload, int index) {

            // When all three slots hold photos the list has no placeholder, so one is appended
            // before removing to keep an add slot.
            if (itemPicList.size() == 3 && !RegexValidateUtil.isNull(itemPicList.get(2).filePath)) {
                itemPicList.add(new Upload());
            }
            if (upload != null) itemPicList.remove(upload);
            notifyDataSetChanged();
        }

        private List<Upload> itemPicList;

        public List<Upload> getPicList() {
            return itemPicList;
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.item_add_topic_pic, parent, false);
            return new BaseViewHolder(convertView, context);
        }

        @Override
        public void onBindViewHolder(final BaseViewHolder holder, final int position) {
            final Upload upload = itemPicList.get(position);
            ImageView mDelImage = holder.getView(R.id.item_del);
            ImageView item_icon = holder.getView(R.id.item_icon);
            // A filled slot drops the icon listener, and an empty slot drops nothing, because a
            // recycled view may still carry a listener from its last use.
            if (RegexValidateUtil.isNull(upload.filePath)) {
                item_icon.setImageResource(R.drawable.icon_addpic_unfocused);
                // isDelete mirrors whether the slot holds a photo.
                upload.isDelete = false;
                mDelImage.setVisibility(View.GONE);
                if (itemIconOnclick != null) {
                    item_icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            itemIconOnclick.onClick(upload);
                        }
                    });
                }
            } else {
                upload.isDelete = true;
                mDelImage.setVisibility(View.VISIBLE);
                Glide.with(context).load(upload.filePath).into(item_icon);
                mDelImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        remove(upload, position);
                    }
                });
                item_icon.setOnClickListener(null);
            }
        }

        @Override
        public int getItemCount() {
            // Guards the null list case; the constructor always creates the list.
            return itemPicList == null ? 0 : itemPicList.size();
        }
    }


    /**
     * The form becomes multipart fields, and coordinates are sent as strings. On success the
     * screen shows the server message, returns result code 2, clears Bimp.drr and closes. On
     * failure the button label and enabled state come back.
     */
    public void atteoutsign() {
        RequestParams params = new RequestParams();
        params.put("Remark", Remark.getText().toString());
        params.put("Id", getIntent().getStringExtra("AtteOutId"));
        params.put("OutAddr", DataApplication.addrStr);
        params.put("Longitude", DataApplication.lon + "");
        params.put("latitude", DataApplication.lat + "");
        params.put("method", "atteoutsign");
        params.put("userid", UserInfoManager.getInstance().userId());
        params.put("key", UserInfoManager.getInstance().signKey());
        params.put("typeVer", "1");
        KitLog.e(signPicAdapter.getPicList().size());
        try {
            // Files are numbered in list order and empty slots are skipped, so [A, empty] sends
            // only Pic1 and [A, B, C] sends Pic1 to Pic3.
            int size = 1;
            for (Upload u : signPicAdapter.getPicList()) {
                if (!RegexValidateUtil.isNull(u.filePath)) {
                    params.put("Pic" + size, new File(u.filePath));
                    size++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        KitLog.e(params);
        HttpUtil.post(UserInfoManager.getInstance().requestUrl(), params, new HttpCallback<CommenBean>() {
            @Override
            public void onSuccess(CommenBean data) {
                showToast(data.Message);
                setResult(2, new Intent(getApplicationContext(), OutRegisterListActivity.class));
                Bimp.drr.clear();
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                showToast(msg);
                btnOk.setText(btnOkText);
                btnOk.setEnabled(true);
            }
        });
    }

    /**
     * The overlay layout is inflated without a parent and filled with the photo, time as HH:mm,
     * date as yyyy.MM.dd plus weekday, and RealName ("" if missing). The address prefers the
     * stored "address" value and falls back to DataApplication.addrStr. It is then turned into a
     * bitmap off the main thread and passed on as message 1.
     */
    private void setCamera(Bitmap bitmap) {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.view_camera_preview, null);
        TextView time_hm = view.findViewById(R.id.time_hm);
        TextView time_date = view.findViewById(R.id.time_date);
        TextView address = view.findViewById(R.id.address);
        TextView user = view.findViewById(R.id.user);
        ImageView show_img = view.findViewById(R.id.show_img);
        final RelativeLayout layout = view.findViewById(R.id.activity_main);

        show_img.setImageBitmap(bitmap);
        time_hm.setText(TimeUtils.getNowTime("HH:mm"));
        time_date.setText(TimeUtils.getNowTime("yyyy.MM.dd") + "  " + TimeUtils.getDayOfWeek());
        user.setText(sharedPreferences.getString("RealName", ""));
        address.setText(KitCheck.isEmpty(KitSystem.getString("address")) ? DataApplication.addrStr : KitSystem.getString("address"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = BitmapUtils.convertViewToBitmap(layout);
                Message message = new Message();
                message.what = 1;
                message.obj = bmp;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * A Handler built with no Looper uses the thread that creates it. This field is set while the
     * activity is constructed, so messages from the worker threads are handled on the main thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Bitmap mBitmap = (Bitmap) msg.obj;
                    // The current time in milliseconds becomes the file name, so each photo gets a
                    // new file.
                    saveMyBitmap("" + System.currentTimeMillis(), mBitmap);
                    break;
                case 2:
                    String ff = (String) msg.obj;
                    // The last path segment, the file name, becomes the gallery title.
                    String[] des = ff.split("/");
                    try {
                        MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), ff, des[des.length - 1], null);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // The scan broadcast tells the media scanner about the new file so that
                    // gallery apps list it.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + ff)));
                    BitmapFactory.Options options1 = new BitmapFactory.Options();
                    options1.inPreferredConfig = Bitmap.Config.RGB_565;
                    Bitmap bitmap = BitmapFactory.decodeFile(ff, options1);
                    // The limit is in KB: 2 * 1024 = 2048 KB.
                    compressBitmap(bitmap, 2 * 1024);
                    showToast("图片保存图库成功");
                    break;
            }
        }
    };

    /**
     * The PNG goes to DCIM/Camera/<bitName>.png under external storage, written on a worker
     * thread. PNG is lossless, so the quality 100 has no effect. On success the path is sent as
     * message 2. On an IOException the dialog is removed and the chain stops there, leaving the
     * slot with the raw camera path.
     */
    public void saveMyBitmap(final String bitName, final Bitmap mBitmap) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File f = null;
                FileOutputStream fOut = null;
                f = new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + bitName + ".png");
                try {
                    f.createNewFile();
                    fOut = new FileOutputStream(f);
                    mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.obj = f.getPath();
                    handler.sendMessage(msg);
                } catch (IOException e) {
                    e.printStackTrace();
                    removeProgressDialog();
                } finally {
                    if (fOut != null) {
                        try {
                            fOut.flush();
                            fOut.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }


    /**
     * The bitmap is compressed to a file with a size target of 100. The callback always removes
     * the dialog and calls addPic, but the slot path is replaced only on success.
     */
    private void tiny(Bitmap picFile) {
        Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
        options.config = Bitmap.Config.RGB_565;
        options.size = 100f;
        Tiny.getInstance().source(picFile).asFile().withOptions(options).compress(new FileCallback() {
            @Override
            public void callback(boolean isSuccess, String outfile, Throwable t) {
                if (isSuccess) {
                    File theFile = new File(outfile);
                    KitLog.e(Formatter.formatFileSize(SingInUI.this, theFile.length()));
                    KitLog.e(outfile);
                    indexUpload.filePath = outfile;
                }
                removeProgressDialog();
                signPicAdapter.addPic();
            }
        });
    }

    /**
     * The first pass inside the loop still uses quality 100, and later passes use 90, 80 and so
     * on. Example: with 2500 KB at 100 and a limit of 2048, the loop writes again at 100, then at
     * 90, and stops once the size is 2048 KB or less. Integer division means 2048.9 KB already
     * passes.
     */
    private Bitmap compressBitmap(Bitmap bitmap, long size) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，把压缩后的数据存放到baos中 (100表示不压缩，0表示压缩到最小)
        int options = 100;
        while (baos.toByteArray().length / 1024 > size) { // 循环判断压缩后图片是否大于size kb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;// 每次都减少10
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap newBitmap = BitmapFactory.decodeStream(bais, null, null);// 把ByteArrayInputStream数据生成图片
        // The decoded result goes on to tiny(), which makes the final upload file.
        tiny(newBitmap);
        return newBitmap;
    }


}
