/*
 * Shows the netdisk download list screen: it inflates its layout, registers itself with the
 * application object, sets the header title and closes when back is used.
 */
package com.pelsano.activity.gxyp;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelsano.activity.R;
import com.pelsano.activity.activity.SysApplication;
import com.pelsano.activity.activity.TopActivity;

public class DownloadNetdiskActivity extends TopActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netdisk_download);
        // Registered so the application object can track this screen among other activities.
        SysApplication.getInstance().addActivity(this);
        initData();

    }

    public void initData(){
        ((TextView) findViewById(R.id.head_title)).setText("下载列表");
    }
    @Override
    public void doBack(View view) {
        finish();
    }
}
