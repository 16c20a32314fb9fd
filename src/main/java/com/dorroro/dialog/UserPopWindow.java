/*
 * Dropdown popup listing the accounts stored by MaopAccountManager, loaded once when the window is
 * built. Each row shows the company name, prefixed by the login group name when the account's
 * login bean has one. A tap closes the popup and hands the account to OnNameClick. A long press
 * asks for confirmation, then removes the account from the database and from the shown list and
 * refreshes the adapter.
 */
package com.dorroro.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.abs.kit.KitCheck;
import com.dorroro.adapter.CommonRecyclerAdapter;
import com.dorroro.bean.AccountBean;
import com.dorroro.bean.QLoginBean;
import com.dorroro.db.MaopAccountManager;
import com.pelsano.activity.R;
import com.pelsano.activity.adapter.BaseViewHolder;

import java.util.List;

public class UserPopWindow extends PopupWindow {
    private CommonRecyclerAdapter recyclerAdapter;
    private List<AccountBean> accountBeans;
    private Activity context;

    public UserPopWindow(final Activity context, final OnNameClick onNameClick) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.popupwindow_user, null);

        setContentView(contentView);

        //设置宽度
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置高度
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置点击窗口外边窗口消失
        setFocusable(true);
        setOutsideTouchable(true);
        // 刷新状态
        update();


        //设置弹出窗体动画效果
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.setAnimationStyle(R.style.AnimationPreview);

        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.user_rv);

        // The query runs once here, so accounts added later appear only in a newly built popup.
        accountBeans = MaopAccountManager.getInstance().queryAll();
        recyclerAdapter = new CommonRecyclerAdapter<AccountBean>(context, accountBeans) {

            @Override
            protected void bindItemValue(BaseViewHolder holder, final AccountBean item, int position) {
                String name = item.getCompanyName();
                QLoginBean loginBean = AccountBean.getLoginBean(item);
                // Example: company "X" with group "G" shows "G(X)"; an empty or missing group
                // leaves just "X".
                if (loginBean != null && !KitCheck.isEmpty(loginBean.GroupName)){
                    String str = "(" + name + ")";
                    name = loginBean.GroupName + str;
                }
                holder.setText(R.id.item_company_name, name);
                // The click and long-click handlers are attached only when a callback was given,
                // so without one the rows can be neither picked nor deleted.
                if (onNameClick != null) {
                    holder.setOnClickListener(R.id.item_company_name, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UserPopWindow.this.dismiss();
                            onNameClick.click(item);
                        }
                    });

                    holder.setOnLongClickListener(R.id.item_company_name, new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            UserPopWindow.this.delete(item);
                            return true;
                        }
                    });
                }
            }

            @Override
            protected int bindItemId() {
                return R.layout.item_account;
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(recyclerAdapter);
    }

    /**
     * 显示popupWindow
     *
     * @param parent
     */
    public void showPopupWindow(View parent) {
        // Calling this while the popup is showing closes it, so one anchor button toggles it.
        if (!this.isShowing()) {
            // 以下拉方式显示popupwindow
            this.showAsDropDown(parent, 0, 0);
        } else {
            this.dismiss();
        }
    }


    public interface OnNameClick {
        void click(AccountBean accountBean);
    }


    /**
     * Deletes only after the user confirms. The row is removed from the database by user id, then
     * from accountBeans, the list given to the adapter, and the adapter is notified. Any exception
     * is printed and swallowed, so if the database delete throws, the list and display stay
     * unchanged.
     */
    private void delete(final AccountBean accountBean) {
        SelfHintDialog selfHintDialog = new SelfHintDialog(context);
        selfHintDialog.setTitle("温馨提示");
        selfHintDialog.setMessage("你确定要删除此账号吗？");
        selfHintDialog.setNoOnclickListener("再想想", null);
        selfHintDialog.setYesOnclickListener("删除", new SelfHintDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                try {
                    MaopAccountManager.getInstance().delete(AccountBean.USER_ID + "=?", new String[]{accountBean.getUserId()});
                    accountBeans.remove(accountBean);
                    recyclerAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        selfHintDialog.show();
    }

}
