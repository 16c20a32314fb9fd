/*
 * Stand-in for the share SDK's Weibo callback activity (com.umeng.socialize.media.WBShareCallBackActivity).
 * No Weibo client answers the stand-in, so there is nothing to hand on: it closes at once.
 */
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
