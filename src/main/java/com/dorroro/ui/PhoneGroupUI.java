/*
 * Lists the user's custom contact groups fetched from the server and either manages them or, in
 * check mode, gathers a selection of contacts across groups. Each onResume refetches the groups
 * with the customteam method and refreshes the selection count. Outside check mode, rows swipe
 * open edit and delete actions, and the toolbar button opens AddGroupUI. Tapping a group turns its
 * members into PhoneBookBean.DataBean entries, ticks those already selected and opens
 * PhoneGroupListUI with request code 1002; the selection it returns replaces checkPhoneBook, and
 * ok hands checkPhoneBook back to this screen's caller with result code 200.
 */
package com.dorroro.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.abs.kit.KitIntent;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorroro.UserInfoManager;
import com.dorroro.base.MpBaseUI;
import com.dorroro.bean.CommenBean;
import com.dorroro.bean.PhoneBookBean;
import com.dorroro.bean.PhoneGroupBean;
import com.dorroro.callback.HttpCallback;
import com.dorroro.dialog.PhoneBookSelectDialog;
import com.pelsano.activity.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;

public class PhoneGroupUI extends MpBaseUI {

    TextView title;
    Toolbar toolbar;
    TextView rightTv;
    SwipeMenuRecyclerView refreshRv;
    BaseQuickAdapter<PhoneGroupBean.DataBean, BaseViewHolder> groupAdapter;

    LinearLayout bottomLayout;
    TextView checkPhone;
    TextView checkOk;
    /**
     * Selection carried across group visits: seeded from the launching intent, sent to each
     * PhoneGroupListUI and replaced by what it returns.
     */
    private ArrayList<PhoneBookBean.DataBean> checkPhoneBook = new ArrayList<>();
    /**
     * Built lazily by setCheckNum in check mode only, so the bottom count does nothing outside it.
     */
    PhoneBookSelectDialog selectDialog;
    boolean isShowCheck = false;
    /**
     * Buffer of the tapped group's members, cleared before each conversion and sent as the list
     * screen's "item" extra.
     */
    ArrayList<PhoneBookBean.DataBean> dataBeans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_phone_group);
        isShowCheck = getIntent().getBooleanExtra("isShowCheck", false);
        title = findViewById(R.id.toolbar_title);
        rightTv = findViewById(R.id.toolbar_save);
        toolbar = findViewById(R.id.toolbar);
        refreshRv = findViewById(R.id.refresh_rv);
        bottomLayout = findViewById(R.id.hlistview_ll);
        checkPhone = findViewById(R.id.check_phone);
        checkOk = findViewById(R.id.check_ok);

        title.setText("我的组织");
        rightTv.setText("新增群组");
        rightTv.setTextColor(Color.WHITE);
        // The add-group button appears only when not selecting, the opposite of the bottom
        // selection bar.
        rightTv.setVisibility(isShowCheck ? View.GONE : View.VISIBLE);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KitIntent.get(PhoneGroupUI.this).
                        activity(AddGroupUI.class);
            }
        });

        refreshRv.setLayoutManager(new LinearLayoutManager(this));
        // The count column shows the size of the group's member list, or an empty string when that
        // list is null.
        groupAdapter = new BaseQuickAdapter<PhoneGroupBean.DataBean, BaseViewHolder>(R.layout.item_phone_group) {
            @Override
            protected void convert(BaseViewHolder baseViewHolder, PhoneGroupBean.DataBean dataBean) {
                baseViewHolder.setText(R.id.tv_group_title, dataBean.getTeamName());
                baseViewHolder.setText(R.id.tv_group_num, dataBean.getData() != null ? dataBean.getData().size() + "" : "");
            }
        };

        checkOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ok();
            }
        });

        // The preselection is loaded during onCreate so it is in place before onResume calls
        // setCheckNum and before any tap reaches setCheckList.
        ArrayList<PhoneBookBean.DataBean> item = getIntent().getParcelableArrayListExtra("phoneCallback");
        if (item != null) {
            checkPhoneBook.addAll(item);
        }

        checkPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the dialog only when it has been built and at least one contact is
                // selected.
                if (selectDialog != null && checkPhoneBook.size() > 0) {
                    selectDialog.show();
                }
            }
        });

        initSlide();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume picks up groups added or edited in AddGroupUI; the loading
        // indicator is requested here but not on the refetch after a delete.
        PhoneBook(true);
        setCheckNum();
    }

    /**
     * 自定义群组
     */
    public void PhoneBook(boolean isShowLoading) {
        // Requests the customteam method with the user's id and sign key, passing this to
        // HttpCallback only when isShowLoading is true.
        RequestParams params = new RequestParams();
        params.put("method", "customteam");
        params.put("UserId", UserInfoManager.getInstance().userId());
        params.put("Key", UserInfoManager.getInstance().signKey());

        HttpUtil.get(UserInfoManager.getInstance().requestUrl(), params, new HttpCallback<PhoneGroupBean>(isShowLoading ? this : null) {
            @Override
            public void onSuccess(PhoneGroupBean groupBean) {
                // A null or empty group list clears the old data and shows the empty view.
                if (groupBean.getData() != null && groupBean.getData().size() > 0) {
                    groupAdapter.setNewData(groupBean.getData());
                } else {
                    groupAdapter.setNewData(new ArrayList<PhoneGroupBean.DataBean>());
                    groupAdapter.setEmptyView(getEmptyView());
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // After the base failure handling runs, only the empty view is set; the adapter
                // keeps whatever data it already held.
                super.onFailure(code, msg);
                groupAdapter.setEmptyView(getEmptyView());
            }
        });
    }

    /**
     * 删除群组
     *
     * @param dataBean
     */
    private void deleteGroup(PhoneGroupBean.DataBean dataBean) {
        // Deletes by TeamId through the delteam method and, on success, reloads the list without
        // the loading indicator so the removed group disappears.
        RequestParams params = new RequestParams();
        params.put("method", "delteam");
        params.put("UserId", UserInfoManager.getInstance().userId());
        params.put("Key", UserInfoManager.getInstance().signKey());
        params.put("id", dataBean.getTeamId());

        HttpUtil.get(UserInfoManager.getInstance().requestUrl(), params, new HttpCallback<CommenBean>(this) {
            @Override
            public void onSuccess(CommenBean commenBean) {
                PhoneBook(false);
            }
        });
    }

    /**
     * 设置选择的人数
     */
    private void setCheckNum() {
        // Outside check mode the bottom bar is hidden and nothing else happens; in check mode the
        // dialog is built once over checkPhoneBook and the count text is updated, e.g. two
        // selected contacts give a count of 2.
        bottomLayout.setVisibility(isShowCheck ? View.VISIBLE : View.GONE);
        if (!isShowCheck) return;
        if (selectDialog == null) {
            selectDialog = new PhoneBookSelectDialog(this, R.style.transparentFrameWindowStyle, null, checkPhoneBook, "已选择人员");
        }
        checkPhone.setText("已选择: " + checkPhoneBook.size() + " 人");
    }

    /**
     * 侧滑对群组进行操作
     */
    private void initSlide() {
        // The swipe creator and menu listener are registered only outside check mode, so in check
        // mode rows cannot be swiped; the adapter is attached after them in both modes.
        refreshRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        if (!isShowCheck) {//不是选择状态
            // 设置菜单创建器。
            SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
                @Override
                public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
                    // Each row gets two right-side items in a fixed order, edit then delete, and
                    // the click listener below relies on that order through menuPosition.
                    SwipeMenuItem editItem = new SwipeMenuItem(PhoneGroupUI.this)
                            .setBackgroundColor(getResources().getColor(R.color.edit_color_bg))
                            .setText("编辑")
                            .setTextColor(Color.WHITE)
                            .setTextSize(15)
                            .setWidth(140)
                            .setHeight(-1);
                    rightMenu.addMenuItem(editItem);// 添加菜单到右侧。

                    SwipeMenuItem deleteItem = new SwipeMenuItem(PhoneGroupUI.this);
                    deleteItem.setText("删除")
                            .setBackgroundColor(getResources().getColor(R.color.delete_color_bg))
                            .setTextColor(Color.WHITE)
                            .setTextSize(15)
                            .setWidth(140)
                            .setHeight(-1);
                    rightMenu.addMenuItem(deleteItem);
                }
            };

            refreshRv.setSwipeMenuCreator(mSwipeMenuCreator);

            // 菜单点击监听。
            final SwipeMenuItemClickListener menuItemClickListener = new SwipeMenuItemClickListener() {
                @Override
                public void onItemClick(SwipeMenuBridge menuBridge) {
                    // 任何操作必须先关闭菜单，否则可能出现Item菜单打开状态错乱。
                    menuBridge.closeMenu();

                    // 左侧还是右侧菜单：
                    int direction = menuBridge.getDirection();
                    // recyclerView的Item的position：
                    int adapterPosition = menuBridge.getAdapterPosition();
                    // 菜单在RecyclerView的Item中的Position：
                    int menuPosition = menuBridge.getPosition();
                    // adapterPosition indexes groupAdapter's data; menu position 0 is edit, which
                    // opens AddGroupUI with the group under "group", and any other position asks
                    // for confirmation before deleting.
                    final PhoneGroupBean.DataBean dataBean = groupAdapter.getItem(adapterPosition);
                    if (menuPosition == 0) {
                        KitIntent.get(PhoneGroupUI.this).
                                put("group", dataBean)
                                .activity(AddGroupUI.class);
                    } else {//删除提示
                        showDialog("删除群组", "确认删除此群组?", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                deleteGroup(dataBean);
                            }
                        });
                    }
                }
            };
            refreshRv.setSwipeMenuItemClickListener(menuItemClickListener);
        }

        refreshRv.setAdapter(groupAdapter);

        // A plain tap opens the group's member list in both modes; only the extras sent with it
        // differ.
        groupAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                PhoneGroupBean.DataBean item = groupAdapter.getItem(i);
                setCheckList(item);
            }
        });
    }

    /**
     * 如果是多选就执行多选操作
     *
     * @param dataBean
     */
    private void setCheckList(PhoneGroupBean.DataBean dataBean) {
        // Clearing first keeps members of a previously tapped group out of the list; a null or
        // empty member list sends an empty item list.
        dataBeans.clear();
        if (dataBean != null && dataBean.getData() != null && dataBean.getData().size() > 0) {
            for (PhoneGroupBean.DataBean.GroupDataBean groupDataBean : dataBean.getData()) {
                // Builds a fresh contact from each group member by copying these seven fields;
                // isCheck becomes true when checkPhoneBook already contains an equal entry, so
                // people chosen earlier appear ticked.
                PhoneBookBean.DataBean dataBean1 = new PhoneBookBean.DataBean();
                dataBean1.bgColor = groupDataBean.bgColor;
                dataBean1.DeptName = groupDataBean.DeptName;
                dataBean1.DutyName = groupDataBean.DutyName;
                dataBean1.Mobile = groupDataBean.Mobile;
                dataBean1.RealName = groupDataBean.RealName;
                dataBean1.Pic = groupDataBean.Pic;
                dataBean1.UserId = groupDataBean.UserId;
                dataBean1.isCheck = false;
                if (checkPhoneBook.contains(dataBean1)) {
                    dataBean1.isCheck = true;
                }
                dataBeans.add(dataBean1);
            }
        }

        // Request code 1002 routes the reply to onActivityResult; the whole current selection goes
        // along so the list screen can show it and extend it.
        KitIntent.get(PhoneGroupUI.this)
                .put("title", dataBean.getTeamName())
                .put("isShowCheck", isShowCheck)
                .put("phoneCallback", checkPhoneBook)
                .put("item", dataBeans)
                .activity(PhoneGroupListUI.class, 1002);
    }

    private void ok() {
        // An empty selection only shows a toast; otherwise, in check mode, the full selection is
        // returned with result code 200 and the screen closes.
        if (checkPhoneBook.size() == 0) {
            showToast("请选择人员");
            return;
        }

        if (isShowCheck) {
            Intent intent = new Intent();
            intent.putExtra("phoneCallback", checkPhoneBook);
            setResult(200, intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a 200 result with data is used; an empty or missing returned list keeps the
        // existing selection, while the count is refreshed for any 200 result.
        switch (requestCode) {
            case 1002://选择人的回调
                if (resultCode == 200 && data != null) {
                    ArrayList<PhoneBookBean.DataBean> calls = data.getParcelableArrayListExtra("phoneCallback");
                    if (calls != null && calls.size() > 0) {
                        checkPhoneBook.clear();
                        // Replaces rather than merges, since the list screen received the full
                        // selection and returns it whole with its own additions and removals.
                        checkPhoneBook.addAll(calls);
                    }
                    setCheckNum();
                }
                break;
        }
    }
}
