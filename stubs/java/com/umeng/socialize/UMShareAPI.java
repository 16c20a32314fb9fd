/*
 * Stand-in for the share SDK's UMShareAPI (com.umeng.socialize.UMShareAPI). The stand-in starts no
 * other app to share through, so there is no activity result to take back.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
