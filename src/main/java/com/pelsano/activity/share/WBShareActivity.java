/*
 * Empty subclass exposing Umeng's Weibo share-callback activity under this app's package.
 */
package com.pelsano.activity.share;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
