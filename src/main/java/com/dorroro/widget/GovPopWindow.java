package com.dorroro.widget;

import android.app.Activity;

import com.pelsano.activity.gov.GovernmentActivity;

/**
 * "更多" menu of the official-document hub: one row per document box, each opening the box list
 * (GovernmentActivity) with that box's type and title.
 */
public class GovPopWindow extends DropDownPopWindow {

    public GovPopWindow(Activity context) {
        boxes(context, GovernmentActivity.class, new String[]{"待办公文", "已办公文", "拟文记录", "草稿箱", "抄送我的"});
    }
}
