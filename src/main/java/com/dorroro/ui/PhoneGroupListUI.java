/*
 * Shows a list of contacts passed in through the launching intent and either lets the user tick
 * several of them or acts on a single tap. onCreate copies the already-selected entries into
 * checkPhoneBook and the rows to show into classifies, reads the isShowCheck and flag extras, then
 * wires the toolbar, the bottom selection bar and the adapter. In check mode, taps flip each
 * bean's isCheck and keep checkPhoneBook in step, setCheckNum refreshes the count, and ok returns
 * the whole selection with result code 200. Outside check mode, flag decides whether a tap returns
 * the tapped contact, does nothing, or opens its detail screen.
 */
package com.dorroro.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.abs.kit.KitLog;
import com.bumptech.glide.Glide;
import com.dorroro.UserInfoManager;
import com.dorroro.adapter.CommonRecyclerAdapter;
import com.dorroro.base.MpBaseUI;
import com.dorroro.bean.PhoneBookBean;
import com.dorroro.dialog.PhoneBookSelectDialog;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.AddressBookDetailActivity;
import com.pelsano.activity.adapter.BaseViewHolder;
import com.pelsano.activity.entity.OrganizationModel;
import com.pelsano.activity.utils.GlideRoundTransform;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class PhoneGroupListUI extends MpBaseUI {

    TextView title;
    Toolbar toolbar;
    TextView rightTv;
    SwipeMenuRecyclerView refreshRv;
    private CommonRecyclerAdapter bookAdapter;
    /**
     * Extra key for the preselected contacts read in onCreate; onItemClick and ok write their
     * results under the same literal string.
     */
    public static final String phoneCallback = "phoneCallback";
    LinearLayout bottomLayout;
    TextView checkPhone;
    TextView checkOk;
    private boolean isShowCheck = false;
    /**
     * Rows the adapter binds, filled once from the "item" extra before the adapter is constructed
     * with this list.
     */
    private List<PhoneBookBean.DataBean> classifies = new ArrayList<>();
    /**
     * Current selection, handed to selectDialog when the dialog is first built; entries are added
     * and removed here as rows are toggled.
     */
    private ArrayList<PhoneBookBean.DataBean> checkPhoneBook = new ArrayList<>();
    /**
     * Built lazily by setCheckNum and only in check mode, so it stays null otherwise and tapping
     * the bottom count does nothing.
     */
    PhoneBookSelectDialog selectDialog;
    private int number = 0;//显示类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both list extras are optional; a missing one leaves the matching list empty rather than
        // null.
        ArrayList<PhoneBookBean.DataBean> item = getIntent().getParcelableArrayListExtra(phoneCallback);
        if (item != null) {
            checkPhoneBook.addAll(item);
        }
        ArrayList<PhoneBookBean.DataBean> listItem = getIntent().getParcelableArrayListExtra("item");
        if (listItem != null) {
            classifies.addAll(listItem);
        }

        // isShowCheck must be read before the views are set up, since it drives the visibility of
        // the select-all button, the bottom bar and each row's checkbox.
        isShowCheck = getIntent().getBooleanExtra("isShowCheck", false);
        number = getIntent().getIntExtra("flag", 0);

        setContentView(R.layout.ui_phone_group);
        String stringExtra = getIntent().getStringExtra("title");
        title = findViewById(R.id.toolbar_title);
        rightTv = findViewById(R.id.toolbar_save);
        toolbar = findViewById(R.id.toolbar);
        refreshRv = findViewById(R.id.refresh_rv);
        bottomLayout = findViewById(R.id.hlistview_ll);
        checkPhone = findViewById(R.id.check_phone);
        checkOk = findViewById(R.id.check_ok);
        title.setText(stringExtra);
        rightTv.setText("全选");
        rightTv.setVisibility(isShowCheck ? View.VISIBLE : View.GONE);
        rightTv.setTextColor(Color.WHITE);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks every shown contact and adds only those the selection does not already
                // contain, so pressing it twice adds nothing new; it never clears a selection.
                for (PhoneBookBean.DataBean bean : classifies) {
                    bean.isCheck = true;
                    if (!checkPhoneBook.contains(bean)) {
                        checkPhoneBook.add(bean);
                    }
                    bookAdapter.notifyDataSetChanged();
                }
                setCheckNum();
            }
        });

        // Run once here so the bottom bar, the dialog and the count text match the preselection
        // passed in.
        setCheckNum();

        checkPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog exists only in check mode and opens only when at least one contact is
                // selected.
                if (selectDialog != null && checkPhoneBook.size() > 0) {
                    selectDialog.show();
                }
            }
        });

        checkOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ok();
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        refreshRv.setLayoutManager(manager);
        refreshRv.addItemDecoration(new DividerItemDecoration(PhoneGroupListUI.this, SwipeMenuRecyclerView.VERTICAL));
        bookAdapter = new CommonRecyclerAdapter<PhoneBookBean.DataBean>(this, classifies) {
            @Override
            protected int bindItemId() {
                return R.layout.list_item_phone_book;
            }

            @Override
            protected void bindItemValue(BaseViewHolder viewHolder, final PhoneBookBean.DataBean item, int position) {
                viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // A long press offers to call the contact unless Mobile is the empty
                        // string; returning true consumes the press so no click follows it.
                        if (!"".equals(item.Mobile)) {
                            showViewDialog("拨打" + item.RealName + "的电话：\n" + item.Mobile, "拨打", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    clickCallPhone(item.Mobile);
                                }
                            });
                        }
                        return true;
                    }
                });

                LinearLayout itemLayout = (LinearLayout) viewHolder.getView(R.id.item_ll_layout);
                LinearLayout headLayout = (LinearLayout) viewHolder.getView(R.id.item_head_layout);
                // The row layout also holds a header section; on this screen the header is always
                // hidden and the item body always shown.
                itemLayout.setVisibility(View.VISIBLE);
                headLayout.setVisibility(View.GONE);
                ImageView icon = (ImageView) viewHolder.getView(R.id.item_icon);

                TextView bookTv = (TextView) viewHolder.getView(R.id.item_book_tv);
                KitLog.d("color==" + item.bgColor);
                // Without a Pic path a text avatar replaces the image: the first character of
                // RealName on a background tinted with bgColor, but only when bgColor has the
                // seven-character form starting with "#" checked below, e.g. "#3F51B5" passes
                // while "#FFF" leaves the text empty.
                if ("".equals(item.Pic)) {
                    icon.setVisibility(View.GONE);
                    bookTv.setVisibility(View.VISIBLE);

                    bookTv.setText("");
                    if (!"".equals(item.RealName) && item.bgColor.startsWith("#") && item.bgColor.length() == 7) {
                        bookTv.setText(item.RealName.substring(0, 1));
                        // mutate gives this view its own drawable, so tinting one row does not
                        // change the shared background of other rows.
                        GradientDrawable drawable = (GradientDrawable) bookTv.getBackground().mutate();
                        drawable.setColor(Color.parseColor(item.bgColor));
                    }
                } else {
                    icon.setVisibility(View.VISIBLE);
                    bookTv.setVisibility(View.GONE);
                    // The image URL is the user's image base URL joined to Pic, resolved through
                    // OrganizationModel.getIcon and drawn through GlideRoundTransform.
                    Glide.with(PhoneGroupListUI.this).load(OrganizationModel.getIcon(PhoneGroupListUI.this, UserInfoManager.getInstance().imageUrl() + item.Pic)).
                            transform(new GlideRoundTransform(PhoneGroupListUI.this, 4)).into(icon);
                }

                viewHolder.setText(R.id.item_name, item.RealName);
                viewHolder.setText(R.id.item_deptName, item.DeptName);
                viewHolder.setText(R.id.item_dutyName, item.DutyName);
                viewHolder.setText(R.id.item_mobile, item.Mobile);

                CheckBox checkBox = (CheckBox) viewHolder.getView(R.id.item_check);
                // The checkbox is set from isCheck on every bind, since a recycled row would
                // otherwise show the previous item's state.
                checkBox.setVisibility(isShowCheck ? View.VISIBLE : View.GONE);
                checkBox.setChecked(item.isCheck);

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the bound checkbox so a toggle updates it at once without
                        // rebinding the row.
                        onItemClick(checkBox, item);
                    }
                });

            }
        };

        refreshRv.setAdapter(bookAdapter);
    }

    /**
     * recyclerView item点击事件
     *
     * @param checkBox
     * @param dataBean
     */
    private void onItemClick(CheckBox checkBox, PhoneBookBean.DataBean dataBean) {
        if (isShowCheck) {//显示选择框
            if (dataBean.isCheck) {//已经选中过，取消选中
                dataBean.isCheck = false;
                // checkPhoneBook follows isCheck here, so each tap moves the count shown by
                // setCheckNum up or down by one.
                checkPhoneBook.remove(dataBean);
            } else {
                dataBean.isCheck = true;//选中
                checkPhoneBook.add(dataBean);
            }
            checkBox.setChecked(dataBean.isCheck);
            setCheckNum();
        } else {//正常跳转
            Intent intent = new Intent();
            // flag from the intent picks the action: 1 returns this single contact with result
            // code 200 and closes, 4 does nothing, and any other value, including the default 0,
            // opens the contact detail with its UserId and imUserId.
            switch (number) {
                case 1://列表返回
                    intent.putExtra("phoneCallback", dataBean);
                    setResult(200, intent);
                    finish();
                    break;
                case 4:
                    break;
                default:
                    Intent intent2 = new Intent(PhoneGroupListUI.this, AddressBookDetailActivity.class);
                    intent2.putExtra("FilesId", dataBean.UserId);
                    intent2.putExtra("imUserId", dataBean.imUserId);
                    startActivity(intent2);
                    break;
            }
        }
    }

    /**
     * 设置选择的人数
     */
    private void setCheckNum() {
        // Hides the bottom bar outside check mode and returns before touching the dialog; in check
        // mode it builds the dialog once over checkPhoneBook and shows the current count, e.g.
        // three selected contacts give a count of 3.
        bottomLayout.setVisibility(isShowCheck ? View.VISIBLE : View.GONE);
        if (!isShowCheck) return;
        if (selectDialog == null) {
            selectDialog = new PhoneBookSelectDialog(this, R.style.transparentFrameWindowStyle, null, checkPhoneBook, "已选择人员");
        }
        checkPhone.setText("已选择: " + checkPhoneBook.size() + " 人");
    }

    private void ok() {
        // An empty selection only shows a toast and keeps the screen open; otherwise, in check
        // mode, the whole list is returned under phoneCallback with result code 200.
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

}
