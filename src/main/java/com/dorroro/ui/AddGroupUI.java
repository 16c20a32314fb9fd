/*
 * Create or edit a group. An optional "group" extra pre-fills the name and turns its members into
 * clist. The phone book picker (request 40) replaces clist, and setChooseText derives the
 * comma-joined name and id strings from it. Submit checks the name and the ids, then posts
 * "saveteam" to the server, adding the team id when editing.
 */
package com.dorroro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.abs.kit.KitLog;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.dorroro.UserInfoManager;
import com.dorroro.base.MpBaseUI;
import com.dorroro.bean.CommenBean;
import com.dorroro.bean.PhoneBookBean;
import com.dorroro.bean.PhoneGroupBean;
import com.dorroro.callback.HttpCallback;
import com.pelsano.activity.R;
import com.pelsano.activity.utils.RegexValidateUtil;

import java.util.ArrayList;

/**
 * 添加 编辑群组
 */
public class AddGroupUI extends MpBaseUI {
    @Override
    protected boolean isBindBar() {
        return false;
    }

    TextView   title;
    EditText   groupName;
    TextView   choose;
    TextView   num;
    ConstraintLayout layout;
    Button     btnSubmit;
    Button     btnCancel;

    /**
     * Comma-joined member names and ids derived from clist. They are sent as MemberName and
     * MemberId.
     */
    String                uname      = "";
    String                uid        = "";
    /**
     * Non-null only when the activity was opened with an existing group to edit.
     */
    PhoneGroupBean.DataBean dataBean = null;

    /**
     * The selected members, replaced wholesale by each picker result.
     */
    private ArrayList<PhoneBookBean.DataBean> clist = new ArrayList<PhoneBookBean.DataBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When shown as a dialog, the activity is not closed by a touch outside its window.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.ui_add_group);
        title = (TextView) findViewById(R.id.toolbar_title);
        groupName = (EditText) findViewById(R.id.et_group_name);
        choose = (TextView) findViewById(R.id.tv_choose);
        layout = (ConstraintLayout) findViewById(R.id.tv_choose_layout);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        num = (TextView) findViewById(R.id.tv_group_num);
        Object o = getIntent().getSerializableExtra("group");
        if (o != null) {
            dataBean = (PhoneGroupBean.DataBean) getIntent().getSerializableExtra("group");
            groupName.setText(dataBean.getTeamName());
            if (dataBean != null) {
                if (dataBean.getData() != null && dataBean.getData().size() > 0) {
                    // Each group member is copied into a phone book entry carrying only duty name,
                    // user id and real name, the shape the picker and setChooseText work with.
                    for (PhoneGroupBean.DataBean.GroupDataBean bean : dataBean.getData()) {
                        PhoneBookBean.DataBean bean2 = new PhoneBookBean.DataBean();
                        bean2.DutyName = bean.DutyName;
                        bean2.UserId = bean.UserId;
                        bean2.RealName = bean.RealName;
                        clist.add(bean2);
                    }
                    setChooseText();
                }
            }
        }
        title.setText("创建群组");
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current selection to the phone book screen. The last argument, 40, is
                // the request code that onActivityResult checks.
                PhoneBookUI.startPhoneBook(AddGroupUI.this, clist, 2, true, true, 40);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String gName = groupName.getText().toString();
                if (RegexValidateUtil.isNull(gName)) {
                    showToast("请填写群组名称");
                    return;
                }
                // Members are validated through uid, which is non-empty only after setChooseText
                // has run on a non-empty list.
                if (RegexValidateUtil.isNull(uid)) {
                    showToast("请选择人员");
                    return;
                }
                addPhoneBook(gName);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 40 with result code 200 counts as a completed pick.
        if (requestCode == 40 && resultCode == 200) {
            if (data != null) {
                clist = data.getParcelableArrayListExtra("phoneCallback");
                // uname and uid are cleared first because setChooseText writes them only for a
                // non-empty list. An empty pick therefore leaves both empty, and submit then asks
                // for members.
                uname = "";
                uid = "";
                choose.setText("");
                setChooseText();
            }
        }
    }

    /**
     * 方法字段:saveteam
     * UserId:工号
     * Key：签名
     * TeamName ：群组名称
     * id ：群id(修改时传值)
     * MemberId：组员id(多个组员逗号拼接)
     * MemberName：组员名称(多个组员逗号拼接)
     */
    public void addPhoneBook(String TeamName) {
        RequestParams params = new RequestParams();
        params.put("method", "saveteam");
        params.put("UserId", UserInfoManager.getInstance().userId());
        params.put("Key", UserInfoManager.getInstance().signKey());
        params.put("TeamName", TeamName);
        params.put("MemberId", uid);
        params.put("MemberName", uname);
        // The id is sent only when editing a group that has a non-empty team id. For a new group
        // it is left out.
        if (dataBean != null && !RegexValidateUtil.isNull(dataBean.getTeamId()))
            params.put("id", dataBean.getTeamId());

        HttpUtil.post(UserInfoManager.getInstance().requestUrl(), params, new HttpCallback<CommenBean>(this) {

            // On success the server message is shown and the screen closes. Failures fall back to
            // HttpCallback's own handling, since onFailure is not overridden here.
            @Override
            public void onSuccess(CommenBean phoneBookBean) {
                KitLog.e(phoneBookBean.Message);
                showToast(phoneBookBean.Message);
                finish();
            }

        });
    }

    /**
     * Joins names and ids with commas and drops the trailing comma. Example: members A (id 1) and
     * B (id 2) give "A,B" and "1,2". The size check keeps substring from receiving -1 on an empty
     * list.
     */
    private void setChooseText() {
        if (clist.size() > 0) {
            StringBuilder sbu = new StringBuilder();
            StringBuilder sb  = new StringBuilder();
            for (int i = 0; i < clist.size(); i++) {
                sbu.append(clist.get(i).RealName + ",");
                sb.append(clist.get(i).UserId + ",");
            }
            choose.setText(sbu.substring(0, sbu.toString().length() - 1).toString());
            uname = sbu.substring(0, sbu.toString().length() - 1);
            uid = sb.substring(0, sb.toString().length() - 1);
        }
    }
}
