/*
 * Shows a captured photo under an overlay with the current time, date and weekday, the RealName
 * from the userinfo preferences and an address, and lets the user either discard the photo or
 * confirm it. The photo path comes in through the launching intent under
 * CameraParaUtil.picturePath. On confirmation the same path is returned to the caller as a
 * RESULT_OK result under the same key. The exit button finishes without setting any result.
 */
package com.dorroro.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.abs.kit.KitCheck;
import com.abs.kit.KitSystem;
import com.dorroro.camera.CameraParaUtil;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.DataApplication;
import com.pelsano.activity.utils.TimeUtils;

public class CameraPreviewUI extends AppCompatActivity {
    private ImageView show_img;
    private String path;
    private TextView timeHm,timeDate,address,user;
    private SharedPreferences sharedPreferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_preview);
        sharedPreferences = getSharedPreferences("userinfo",Context.MODE_PRIVATE);
        show_img =  findViewById(R.id.show_img);
        path = getIntent().getStringExtra(CameraParaUtil.picturePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel instead of the four of ARGB_8888. This halves the
        // memory used by the decoded photo, at the cost of alpha and colour depth.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        final Bitmap bitmap = BitmapFactory.decodeFile(path,options);

        show_img.setImageBitmap(bitmap);
        timeHm = findViewById(R.id.time_hm);
        timeDate = findViewById(R.id.time_date);
        address = findViewById(R.id.address);
        user = findViewById(R.id.user);
        timeHm.setText(TimeUtils.getNowTime("HH:mm"));
        timeDate.setText(TimeUtils.getNowTime("yyyy.MM.dd")+"  "+TimeUtils.getDayOfWeek());
        // An empty string is shown when no RealName has been stored.
        user.setText(sharedPreferences.getString("RealName",""));
        // The address stored by KitSystem under "address" is preferred; DataApplication.addrStr is
        // shown only when that value is empty.
        address.setText(KitCheck.isEmpty(KitSystem.getString("address"))?DataApplication.addrStr:KitSystem.getString("address"));

        findViewById(R.id.img_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the file path is returned, not the decoded bitmap, so the caller reads the
                // file itself.
                Intent intent = new Intent();
                intent.putExtra(CameraParaUtil.picturePath, path);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


}
