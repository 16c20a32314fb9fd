/*
 * Stand-in for the share SDK's WeChat callback activity (com.umeng.socialize.weixin.view.WXCallbackActivity).
 * No WeChat client answers the stand-in, so there is nothing to hand on: it closes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
