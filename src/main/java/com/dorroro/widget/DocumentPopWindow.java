package com.dorroro.widget;

import android.app.Activity;

import com.pelsano.activity.activity.DocumentUI;

/**
 * "更多" menu of the approval hub: one row per approval box, each opening the box list
 * (DocumentUI) with that box's type and title.
 */
public class DocumentPopWindow extends DropDownPopWindow {

    public DocumentPopWindow(Activity context) {
        boxes(context, DocumentUI.class, new String[]{"待办审批", "已办审批", "我的申请", "草稿箱", "知会我的"});
    }
}
