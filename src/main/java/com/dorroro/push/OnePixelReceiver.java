/*
 * Handles screen on and off broadcasts. When the screen turns off it starts an activity through
 * the implicit action "hs.act.OnePiexlActivity", and when the screen turns on it sends a "finish"
 * broadcast.
 */
package com.dorroro.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 在锁屏的时候调用开启一个像素的Activity
 */
public class OnePixelReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 在这个广播的接收者里面,接收到系统的广播
        // 判断一下,如果是锁屏的广播,就开启像素的Activity
        //如果是开屏的广播就结束像素的Activity
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {//锁屏
            Intent intent1 = new Intent("hs.act.OnePiexlActivity");

            // A receiver's context is not an activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent1);
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {//解锁
            context.sendBroadcast(new Intent("finish"));

            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            home.addCategory(Intent.CATEGORY_HOME);
        }
    }
}
