/*
 * Builds permission dialogs for an Activity. One dialog sends the user to this app's system
 * settings page. The other asks first and then runs a caller-supplied action.
 */
package com.dorroro.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.pelsano.activity.R;

public class DialogUtil {


    public static void showPermissionDeniedDialog(Activity context, String permissionName) {
        SelfHintDialog selfHintDialog = new SelfHintDialog(context);
        selfHintDialog.setTitle("权限管理");
        selfHintDialog.setMessage("请在 设置-应用管理-" + context.getString(R.string.app_name) + "-权限管理 (将 " + permissionName + " 权限打开)");
        selfHintDialog.setNoOnclickListener("取消", null);
        // Confirming opens the app details settings for this package, and request code 1001 lets
        // the Activity recognise the return in onActivityResult; Cancel gets a null listener.
        selfHintDialog.setYesOnclickListener("马上开启", new SelfHintDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivityForResult(intent, 1001);

            }
        });
        selfHintDialog.show();
    }


    private static void showPermissionRemindDialog(Activity context, String permissionName, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(context).setMessage("我们需要" + permissionName + "才能正常使用该功能").setNegativeButton("取消", null)
                .setPositiveButton("验证权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the caller's listener runs, and a null
                        // listener makes the button a plain close.
                        dialog.dismiss();
                        if (onClickListener != null) {
                            onClickListener.onClick(dialog, which);
                        }
                    }
                }).show();
    }
}
