/*
 * Shows the push notification settings screen: whether the system lets this app post
 * notifications, a link to a help page, a shortcut to the app's system settings and a button that
 * re-registers for push. After the layout is set and views are bound, onCreate builds the help
 * hint once, and onResume re-checks the notification permission on every return to the screen.
 * Re-registering chains two asynchronous steps: the push SDK returns a registration id, which is
 * stored and then read back by pushInfo for the server request.
 */
package com.dorroro.ui;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.abs.kit.KitIntent;
import com.abs.kit.KitLog;
import com.abs.kit.KitSystem;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.dorroro.UserInfoManager;
import com.dorroro.base.MpBaseUI;
import com.dorroro.bean.CommenBean;
import com.dorroro.callback.HttpCallback;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.ContentActivity;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushCallback;

public class PushSetUI extends MpBaseUI {
    @BindView(R.id.head_title)
    TextView headTitle;
    @BindView(R.id.push_set_hint)
    TextView pushSetHint;
    @BindView(R.id.push_set_layout)
    RelativeLayout pushSetLayout;
    @BindView(R.id.push_re_set)
    TextView pushReSet;
    @BindView(R.id.push_hint)
    TextView pushHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_push_set);
        ButterKnife.bind(this);
        headTitle.setText("推送设置");
        setHint();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked in onResume rather than onCreate so the label updates after the user comes back
        // from the system settings page.
        if (isNotificationEnabled(this)) {
            pushSetHint.setText("已开启");
            pushSetHint.setTextColor(Color.parseColor("#00cc33"));
        } else {
            pushSetHint.setText("已关闭");
            pushSetHint.setTextColor(Color.parseColor("#ff0000"));
        }
    }

    private void setHint() {
        String str = "点击“新消息推送系统设置”可在“通知“更改通知设置。查看设置文档";
        SpannableString spannableString = new SpannableString(str);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#18b4ed"));
        // The string is 32 characters long and indices 26 to 32 cover its last six characters, the
        // trailing link text; editing the string means recomputing both indices, and an end past
        // the length makes setSpan throw.
        spannableString.setSpan(foregroundColorSpan, 26, 32, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                KitLog.e("------------------1");
                KitIntent.get(PushSetUI.this).put("title", "推送设置").put("url", "https://docs.example/webSite/help/help/html-1768/8094.html").put("type", 1).activity(ContentActivity.class);
            }
        };
        // Uses the same range as the colour span so the coloured text and the clickable text
        // match.
        spannableString.setSpan(clickableSpan, 26, 32, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        pushHint.setText(spannableString);
        // 必须设置，否则 ClickableSpan 不响应点击
        pushHint.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Returns true only when the app-ops mode for posting notifications is MODE_ALLOWED; below
     * KitKat, or if any reflective step throws, the result is false.
     */
    private boolean isNotificationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            Class appOpsClass = null;
            try {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                // checkOpNoThrow and OP_POST_NOTIFICATION are reached by reflection, so a platform
                // without them lands in the catch block and reports disabled.
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE,
                        String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

                // The field is static, so the argument to get is ignored.
                int value = (Integer) opPostNotificationValue.get(Integer.class);
                return ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager
                        .MODE_ALLOWED);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * From API 21 this opens the app details page through a package: URI. Below 21 it names
     * the settings app's InstalledAppDetails activity directly.
     */
    @OnClick(R.id.push_set_layout)
    public void toSetting() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        // If no activity resolves the intent, startActivity throws ActivityNotFoundException,
        // which is not caught here.
        startActivity(intent);
    }

    @OnClick(R.id.push_re_set)
    void reSet() {
        // The id is stored before pushInfo runs because pushInfo reads clientID back from
        // KitSystem rather than taking it as a parameter.
        MobPush.getRegistrationId(new MobPushCallback<String>() {
            @Override
            public void onCallback(String data) {
                KitSystem.putString("MobPushId", data);
                KitLog.e(" RegistrationId:" + data);
                pushInfo();
            }
        });
    }

    /**
     * Sends a GET to the user's request URL with the user id, sign key and stored push client id,
     * and shows a success or failure toast when the response arrives.
     */
    public void pushInfo() {
        RequestParams rp = new RequestParams();
        rp.put("method", "GeTui");
        rp.put("userid", UserInfoManager.getInstance().userId());
        rp.put("Key", UserInfoManager.getInstance().signKey());
        rp.put("typeVer", "1");
        rp.put("clientID", KitSystem.getString("MobPushId"));

        HttpUtil.get(UserInfoManager.getInstance().requestUrl(), rp, new HttpCallback<CommenBean>() {
            @Override
            public void onSuccess(CommenBean bean) {
                showToast("推送信息更新成功");
            }

            @Override
            public void onFailure(int code, String info) {
                // The base handling runs before the failure toast is shown.
                super.onFailure(code, info);
                showToast("推送信息更新失败");
            }
        });
    }

    @Override
    protected boolean isBindBar() {
        return true;
    }
}
