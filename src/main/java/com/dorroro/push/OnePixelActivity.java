/*
 * Shows an activity whose window is shrunk to one pixel in the top-left corner, and closes it when
 * a "finish" broadcast arrives. onCreate registers the receiver and onDestroy removes it, so the
 * receiver lives exactly as long as the activity.
 */
package com.dorroro.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * 锁屏时由 OnePixelReceiver 开启（action hs.act.OnePiexlActivity）的一个像素的 Activity，
 * 开屏时收到广播 "finish" 后关闭
 */
public class OnePixelActivity extends Activity {

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Gravity START|TOP with x and y at 0 pins the 1x1 window to the corner; the width and
        // height set here are pixels.
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = 1;
        params.height = 1;
        window.setAttributes(params);
        // From API 33 a receiver registered at runtime must state whether it is exported;
        // RECEIVER_NOT_EXPORTED accepts only broadcasts sent from within this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(finishReceiver, new IntentFilter("finish"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finishReceiver, new IntentFilter("finish"));
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }
}
