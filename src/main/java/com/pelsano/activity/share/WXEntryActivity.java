/*
 * Empty subclass exposing Umeng's WeChat callback activity under this app's package.
 */
package com.pelsano.activity.share;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
